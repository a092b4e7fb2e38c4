/*
 * Describes where converted output goes: either a stream the caller supplies or a file beside the
 * input file, named after it with the given extension.
 */
package com.dalmezo.convert.util;

import com.dalmezo.util.LicenseFile;

import java.io.File;
import java.io.OutputStream;

public class OutputTarget {
	public OutputStream outputStream;
	public File outputFile;
	public String fileName;
	public String extension;
	public boolean testMode = false;
	
	public OutputTarget( OutputStream outputStream, String extension ) {
		this.outputStream = outputStream;
		this.extension    = extension;
	}
	
	/**
	 * Given input "/d/stmt.csv" and extension "qif", the output is "/d/stmt.qif". Without an input
	 * file only the extension is set and outputFile stays null. Test mode needs both a license
	 * file and "testfiles" in the input path.
	 */
	protected OutputTarget( QTInput tin, String extension ) {
		File   ifile,ofile;
		String fileName;
		
		ifile          = tin.ifile;
		this.extension = extension;
		
		if( ifile == null ) return;
		
		fileName       = tin.getFilename()+"."+extension;
		ofile          = new File( ifile.getParentFile(), fileName );
		this.fileName  = fileName;
		this.outputFile= ofile;
		if( LicenseFile.licenseFileExists() && tin.ifile.toString().contains( "testfiles" ) ) testMode = true;
		else testMode = false;
	}
	
	/**
	 * Needs outputFile set and a dot in its name: "stmt.qif" gives "stmt", while a name without a
	 * dot makes substring throw.
	 */
	public final String getBaseName() {
		String name = outputFile.getName();
		return name.substring(0, name.lastIndexOf("."));
	}

}
