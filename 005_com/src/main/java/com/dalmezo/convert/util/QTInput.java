/*
 * Wraps one conversion input: a stream to read, its length, an optional source file and a status
 * sink for messages. Every constructor runs init, which records these values and replaces a null
 * status with a NullStatusText. restart reopens plain file inputs from the beginning, close
 * releases both streams, and log and loga print only while logging is on.
 */
package com.dalmezo.convert.util;

import com.dalmezo.util.QTStatusText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

public class QTInput {
	public InputStream is;
	public InputStream altis;
	public long length;
	public File ifile;
	public QTStatusText status;
	boolean islogging;
	boolean isloggingtotextarea;

	public String getFilename() {
		String filename = "";
		if (ifile != null)
			filename = getFilename(ifile.getName());
		return filename;
	}


	/**
	 * Both fields are set to null after closing, so a second call does nothing.
	 */
	public void close() {
		try {
			if (is != null)
				is.close();
			is = null;
			if (altis != null)
				altis.close();
			altis = null;
		} catch (IOException ioe) {
			System.out.println("Close file error");
		}
	}


	/**
	 * Reopens the source file from its start. Only inputs with a file, no cipher stream and a length
	 * from 1 to Integer.MAX_VALUE - 1 can restart; all others return false.
	 */
	public boolean restart() {
		boolean success;

		if (ifile == null) {
			success = false;
		} else if (altis != null) {
			success = false;
		} else if ((length <= 0) || (length >= Integer.MAX_VALUE)) {
			success = false;
		} else {
			try {
				is.close();
				is = new FileInputStream(ifile);
				success = true;
			} catch (FileNotFoundException e) {
				success = false;
			} catch (IOException e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Everything from the last dot on is dropped, so "a.b.csv" gives "a.b"; a name without a dot
	 * is kept whole.
	 */
	public static String getFilename(String file) {
		int dot;
		String filename;

		dot = file.lastIndexOf(".");
		filename = dot < 0 ? file : file.substring(0, dot);
		return filename;
	}

	private void init(File file, long length, QTStatusText status) {
		this.length = length;

		this.ifile = file;
		this.status = status;

		if(status == null) 
			this.status = new NullStatusText();

		// a marker in the input file name switches on logging to the status area
		if ((this.ifile != null) && (this.ifile.getName().toLowerCase().contains("generatemoneythumbdebuglog"))) {
			isloggingtotextarea = true;
			islogging = true;
		}
	}

	/**
	 * newConversion runs before init, so a null status skips it. If the file cannot be opened, the
	 * error goes to status and standard output, and is stays null.
	 */
	public QTInput(File file, QTStatusText status) {
		if (status != null)
			status.newConversion(file.getPath());

		try {
			this.length = file.length();
			this.is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (status != null)
				status.append("ERROR - file not found: " + file.getPath() + "\n");
			System.out.println("FileNotFoundExeception: " + e.getMessage());
		}

		init(file, length, status);
	}

	public QTInput(InputStream is, long length, QTStatusText status) {
		this(is, length, null, status);
	}

	public QTInput(InputStream is, long length, File file, QTStatusText status) {
		this.is = is;
		init(file, length, status);
	}

	public QTInput(byte[] data, File file, QTStatusText status) {
		is = new ByteArrayInputStream(data);
		init(file, data.length, status);
	}

	/**
	 * The log file is built from the name alone, so "/d/stmt.csv" logs to "stmt.csv.log" relative
	 * to the working directory.
	 */
	public QTInput(File file) {
		this(file, new FileStatusText(new File(file.getName() + ".log")));
	}


	/**
	 * The decrypting stream becomes is and the raw file stream is kept in altis, which makes
	 * restart return false.
	 */
	public QTInput(FileInputStream altis, CipherInputStream is, long length, File file, QTStatusText status) {
		this(is, length, file, status);
		this.altis = altis;
	}

	public boolean isLog() { return islogging; }
	
	public void setLog( boolean islogging ) { 
		this.islogging = islogging;
	}
	
	/**
	 * Returns s unchanged so a call can wrap an expression; the output goes to the status area
	 * when the file name enabled it, otherwise to standard output.
	 */
	public String log(String s) {
		if(!islogging)
			return s;
		
		if (isloggingtotextarea) {
				if(status != null)
					status.appendln(s);
		} else {
				System.out.println(s);
		}
		return s;
	}

	public String loga(String s) {
		if(!islogging)
			return s;
		if (isloggingtotextarea) {
				if (status != null)
				status.append(s);
		} else {
				System.out.print(s);
		}
		return s;
	}

};
