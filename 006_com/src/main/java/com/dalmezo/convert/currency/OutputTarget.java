/*
 * Builds an output file name and path beside a SourceFile's input by swapping the input's last
 * extension for the given suffix, and sets testMode when AppLocation reports settings present and
 * the input path contains "testfiles".
 */
package com.dalmezo.convert.currency;

import java.io.File;
import java.io.OutputStream;

import com.dalmezo.util.AppLocation;

public class OutputTarget
{
	public String suffix;
	public boolean testMode = false;
	public String outputName;
	public File outputFile;
	public OutputStream output;

	protected OutputTarget(final SourceFile scheme, final String name)
	{
			File inputFile = scheme.file;
			suffix = name;
			// With no input file only suffix is set; outputName and outputFile stay null.
			if (inputFile == null){
				return;
			}
			String fileName = inputFile.getName();
			// Example: "bank.2019.csv" with suffix "ofx" has its last dot at index 9, giving base
			// "bank.2019" and output "bank.2019.ofx"; a name with no dot keeps the whole name as
			// base.
			int dot = fileName.lastIndexOf(".");
			String base = (scheme.file == null ? "" : (dot < 0 ? fileName : fileName.substring(0, dot)));
			outputName = base.concat("." + name);
			outputFile = new File(inputFile.getParentFile(), outputName);
			testMode = AppLocation.isSettingsPresent() && scheme.file.toString().contains("testfiles");
	}

	public final String getBaseName()
	{
		return outputFile.getName().substring(0, outputFile.getName().lastIndexOf("."));
	}
}
