package com.dalmezo.convert.util;

import java.io.File;
import java.io.OutputStream;

import com.dalmezo.util.AppLocation;

public class OutputTarget
{

	/**
	 * Wraps an existing stream; file and fileName stay null.
	 */
	public OutputTarget(OutputStream os, String suffix) {
		this.stream = os;
		this.suffix = suffix;
	}
	
	/**
	 * Places the output next to the statement, so bank.pdf with suffix qfx gives bank.qfx. With no
	 * statement file only suffix is set. A name without a dot is kept whole.
	 */
	protected OutputTarget(StatementSource source, String suffix) {
		File stmtFile = source.file;
		this.suffix = suffix;
		if (stmtFile == null) {
			return;
		}
		
		String name = "";		
		if (source.file != null) {
			name = source.file.getName();
			name = name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));
		}		
		
		fileName = name.concat(".".concat(String.valueOf(suffix)));
		file = new File(stmtFile.getParentFile(), fileName);		
		
		testMode = AppLocation.isSettingsPresent() && source.file.toString().contains("testfiles");
	}
	
	/**
	 * Needs file to be set and its name to contain a dot.
	 */
	public String getBaseName() {
		String name = file.getName();
		return name.substring(0, name.lastIndexOf("."));
	}
	
	public  String fileName, suffix;
	public  OutputStream stream;
	public  File file;
	public boolean testMode = false;
	
}
