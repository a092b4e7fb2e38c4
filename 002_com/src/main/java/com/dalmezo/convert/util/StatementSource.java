/*
 * Wraps the input being converted: an open stream plus its source file, its length and a status
 * log. Constructors accept a file, a stream, a decrypted stream over a raw one, or a byte array,
 * and all of them finish in init, which substitutes a NullMessageLog for a null log. reopen
 * restarts reading from the file, close releases the streams, and println and print echo text only
 * while debug is on.
 */
package com.dalmezo.convert.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.dalmezo.util.StatusListener;

public final class StatementSource {
	public InputStream stream;
	public File file;
	public long length;
	private InputStream cachedStream;	
	
	public StatusListener log;		
	private boolean debug, debugLog;
	
	/**
	 * Opens the given file for reading; a missing file is reported to the log.
	 * @param file
	 * @param log
	 */
	public StatementSource(File file, StatusListener log) {
		InputStream stream = null;
		if (log != null)  {
			log.onMessage(file.getPath());
		}
		
		try {
			// File.length gives 0 for a missing file, so such a source also cannot be reopened.
			this.length = file.length();
			stream = new FileInputStream(file);
		}
		catch (FileNotFoundException ex) {
			if (log != null) {
				log.onWarning("ERROR - file not found: " + file.getPath() + "\n");
			}
			System.out.println("FileNotFoundExeception: " + ex.getMessage());
		}
		
		this.stream = stream;
		init(file, this.length, log);	
	}
		
	// use null File to make single-use source
	public StatementSource(InputStream stream, long length, StatusListener log) {
		this(stream, length, null, log);
	}
	
	public StatementSource(InputStream stream, long length, File file, StatusListener log) {
		this.stream = stream;
		init(file, length, log);	
	}
	
	/**
	 * Reads the decrypted stream; close() closes it and the raw stream under it.
	 */
	public StatementSource(InputStream raw, InputStream decrypted, long length, File file, StatusListener log) {
		this.stream = decrypted;
		this.rawStream = raw;
		init(file, length, log);
	}

	/** the ciphered stream under a decrypted one, closed with it */
	private InputStream rawStream;

	public StatementSource(byte[] bytes, File file, StatusListener statusListener) {
		this.stream = new ByteArrayInputStream(bytes);
		init(file, bytes.length, statusListener);
	}
	
	private void init(File file, long length, StatusListener log) {
		this.length = length;
		this.file = file;
		this.log = log;
		if (this.log == null) {
			this.log = new NullMessageLog();
		}
		
		// test labels for developers 
		if (file == null || !(file.getName().toLowerCase().contains("generatemoneythumbdebuglog"))) {
		} else {
			// Reached only when the file name contains the fixed marker; debug output then goes to
			// the log instead of standard output.
			debugLog = true;
			debug = true;
		}
	}
	
	public boolean reopen() {
		// can we reopen it? open new source of local file only.
		FileInputStream fis;		
		// Only file-backed sources with a length from 1 to Integer.MAX_VALUE - 1 can reopen;
		// stream and byte-array sources return false.
		if (this.file == null || this.length <= 0)  {		
			return false;
		}
		
		if (this.length >= Integer.MAX_VALUE) return false;		
		
		try {
			this.stream.close();
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException closeError) {
			return false;
		}
		
		this.stream = fis; 
		return true;	
	}
	
	public void close() {
		try	{
			if (stream != null) {
				stream.close();				
			}
			this.stream = null;
			cachedStream = null;
			if (rawStream != null) {
				rawStream.close();
				rawStream = null;
			}
		}
		catch (IOException closeEx) {		
			System.out.println("Close file error");
			return;
		}	
	}
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public String println(String line) {
		// Returns the argument unchanged so a call can wrap an expression; with debugLog the text
		// goes to the log's onInfo, otherwise to standard output.
		if (!debug) {
			return line;
		} else if (debugLog) {
			if (log != null) log.onInfo(line);
		} else {
			System.out.println(line);
		}
		return line;
	}
	
	public String print(String msg) {
		if (!debug) {
			return msg;
		} else if (debugLog) {
			if (log != null) log.onWarning(msg);
		} else {
			System.out.print(msg);
		}
		return msg;
	}
	
}
