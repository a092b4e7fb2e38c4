/*
 * Writes and reads a CSV page map. createPageImage renders one PDF page to an image file, then
 * writes a map whose first line pairs the page number with the image name, followed by the lines
 * of the page input copied unchanged. readAccountInfo scans a map in that layout. Two-column
 * records collect page names by index, and the first record of six or more columns for the
 * requested page yields an AccountInfo region.
 */
package com.dalmezo.convert.util;

import com.csvreader.CsvReader;
import com.dalmezo.convert.PdfOcrTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class PageMapReader
{
	public final AccountInfo readAccountInfo(InputStream inputStream, int pagenum)
	{
		CsvReader mapReader = null;
		try
		{
			mapReader = new CsvReader(new InputStreamReader(inputStream));

			mapReader.setSkipEmptyRecords(true);

			String[] fields = null;

			String[] pageNames = new String[500];
			while (mapReader.readRecord()) {
				int columnCount = mapReader.getColumnCount();
				if (columnCount == 2)
				{
					fields = mapReader.getValues();
					// A two-column record maps a page index to a name. An index outside 0 to 499,
					// or a non-numeric one, throws, which ends the scan and returns null.
					pageNames[Integer.parseInt( fields[0])] = fields[1];
				}
				else if (columnCount >= 6)
				{
					fields = mapReader.getValues();
					int thisPage = Integer.parseInt( fields[0]);
					if (thisPage == pagenum) {
						int left = Integer.parseInt( fields[2]);
						int top = Integer.parseInt(fields[3]);
						// Columns 4 and 5 hold the right and bottom edges, so width and height are
						// differences; for example, left 10 and right 110 give width 100.
						int width = Integer.parseInt(fields[4]) - left;
						int height = Integer.parseInt(fields[5]) - top;
						int detailPage = Integer.parseInt( fields[1]);
						String pageName = null;
						// The name chosen is the first stored one containing the detail page
						// number between underscores; for example, detail page 3 matches
						// "scan_3_a" but not "scan_33_a". Only names from records read earlier can
						// match, and if none does, pageName stays null.
						for (int pg = 0; pg < pageNames.length; pg++) {
							String next = pageNames[pg];
							if ((next != null) && (next.contains("_" + detailPage + "_"))) { 
								pageName = next;
								break;
							}
						}
						mapReader.close();
						return new AccountInfo(this, pageName, detailPage, left, top, width, height);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		

		// Reached when no record matches, when the input ends, or after any parse error; every one
		// of these returns null.
		if (mapReader != null) {
			mapReader.close();
		}
		return null;
	}
	
	public static File createPageImage(File file, int pagenum, String extractDir, InputStream pageInputStream, OutputStream outputStream ) {
		File imageFile = null;
		try {
			System.out.println("Creating image file for " + file.getName() + " page " + pagenum);
			imageFile = PdfOcrTask.renderPageToFile(file,extractDir,pagenum);
			BufferedReader textReader = new BufferedReader( new InputStreamReader( pageInputStream));
			// The header line pairs the page number with the rendered image's file name, e.g.
			// "3,page3.png".
			outputStream.write((pagenum + "," + imageFile.getName() + "\n").getBytes());
			String nextLine = null;
			while( (nextLine = textReader.readLine()) != null) {
				outputStream.write((nextLine + "\n").getBytes());
			}
			// Both streams are closed here on success and again in finally, where any exceptions
			// from closing are ignored.
			pageInputStream.close();
			outputStream.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace( );
		}
		finally {
			try { pageInputStream.close(); } catch (IOException e) { }
			try { outputStream.close(); } catch (IOException e) { }
		}
		return imageFile;
	}
}
