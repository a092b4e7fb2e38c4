/*
 * Links OCR coordinates back to rendered page images through a CSV index. writePageImage renders
 * one PDF page to a file, writes a "page,imageName" line, then copies the existing CSV lines after
 * it; findPageRecord reads such a CSV and resolves a record position to its page image and box.
 */
package com.dalmezo.convert.currency;

import com.csvreader.CsvReader;
import com.dalmezo.convert.PdfOcrTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class CsvPageReader {
	public final PageInfo findPageRecord(InputStream in, int pos) {
		CsvReader reader = null;
		try {
			reader = new CsvReader(new InputStreamReader(in));
			reader.setSkipEmptyRecords(true);
			String[] cols = null;
			// Two-column records map a page slot to an image name; slots run 0 to 499, and a
			// larger index throws and ends the search with null.
			String[] pageImages = new String[500];
			while (reader.readRecord()) {
				if (reader.getColumnCount() == 2) {
					cols = reader.getValues();
					pageImages[Integer.parseInt(cols[0])] = cols[1];
				} else if (reader.getColumnCount() >= 6) {
					cols = reader.getValues();
					int mark = Integer.parseInt(cols[0]);
					if (mark == pos) {
						int imgX = Integer.parseInt(cols[2]);
						int imgY = Integer.parseInt(cols[3]);
						int imgWidth = Integer.parseInt(cols[4]) - imgX;
						int imgHeight = Integer.parseInt(cols[5]) - imgY;
						int pageID = Integer.parseInt(cols[1]);
						String[] imageNames = pageImages;
						// Only image lines read before the matching record are searched; the first
						// name containing "_3_" for page 3 wins, otherwise the image is null.
						for (int j = 0; j < 500; j++) {
							String pageImage = imageNames[j];
							if ((pageImage != null)
									&& (pageImage.contains("_" + pageID + "_"))) {
								reader.close();
								return new PageInfo(
										this, pageImage,
										pageID, imgX, imgY,
										imgWidth, imgHeight);
							}
						}
						reader.close();
						return new PageInfo(this, null, pageID, imgX, imgY,
								imgWidth, imgHeight);
					}
				}
			}
		} catch (Exception e) {
		}
		if (reader != null)
			reader.close();
		return null;
	}

	public static File writePageImage(File file, int page, String password,
			InputStream csvStream, OutputStream csv) {
		File convertedFile = null;
		try {
			System.out.println("Creating image file for " + file.getName()
					+ " page " + page);
			convertedFile = PdfOcrTask.renderPageToFile(file, password, page);
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					csvStream));
			csv.write((page + "," + convertedFile.getName() + "\n").getBytes());
			while ((line = reader.readLine()) != null) {
				csv.write((line + "\n").getBytes());
			}
			// Both streams are closed in the finally block; an IOException is printed and the
			// file, possibly null, is still returned.
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				csvStream.close();
			} catch (IOException e) {
			}
			try {
				csv.close();
			} catch (IOException e) {
			}
		}
		return convertedFile;
	}
}
