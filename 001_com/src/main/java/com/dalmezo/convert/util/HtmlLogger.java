/*
 * Builds an HTML log page in memory. The constructor writes the document head, each method wraps
 * its message in a styled span or adds a line break, and close appends the closing tags and drops
 * the stream. The log-based methods and logRow honour a message limit held in skipCount, while the
 * Raw methods and logRawLine write directly. toBytes returns the page bytes while the stream is
 * open and null after close.
 */
package com.dalmezo.convert.util;

import com.dalmezo.common.MessageLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class HtmlLogger implements MessageLogger {

	private boolean enabled = false;
	/**
	 * A negative value means no limit. A value n of zero or more lets n more messages through; for
	 * example, 2 passes two and then drops the rest.
	 */
	private int skipCount = -1;
	/**
	 * Incremented in write by the characters occupied by "<br>\n" occurrences.
	 */
	private int lineCount;
	/**
	 * Holds 0 or 1 and selects the class for the next logRow: 1 picks the odd-row class, 0 the
	 * even one.
	 */
	private int rowParity;
	private OutputStream out;

	private static String errorClass = "log-err";
	private static String warnClass = "log-warn";
	private static String importantClass = "log-impt";
	private static String oddRowClass = "log-oddrow";
	private static String evenRowClass = "log-evenrow";
	private static String spanClose = "</span>";
	private static String lineBreak = "<br>\n";

	public HtmlLogger() {

		this.out = new ByteArrayOutputStream();
		this.log("<!doctype html>\n<html>\n<head>\n<meta charset=\"utf-8\"><title>Converter Log</title><link href=\"https://www.converter.example/UI/css/log.css\" rel=\"stylesheet\" type=\"text/css\"></head><body>\n");

	}

	@Override
	public final void trace(String msg) {
	}

	@Override
	public final void log(String msg) {

		// a non-negative skipCount limits how many more messages are written
		if (skipCount >= 0) {
			if (skipCount == 0) {
				return;
			}
			skipCount--;
		}

		this.write(msg);

	}

	@Override
	public final void logLine(String msg) {

		this.log((new StringBuilder(String.valueOf(msg))).append(lineBreak).toString());

	}

	@Override
	public final void logRow(String msg) {

		if (skipCount >= 0) {
			if (skipCount == 0) {
				return;
			}
			skipCount--;
		}

		// The row is wrapped in the class for the current parity, then the parity flips, so rows
		// alternate starting with the even class.
		this.write((new StringBuilder(String
				.valueOf(spanOpen(this.rowParity == 1 ? oddRowClass : evenRowClass)))).append(msg).append(spanClose)
						.append(lineBreak).toString());
		this.rowParity = 1 - this.rowParity;

	}

	@Override
	public final void logRowAlt(String msg) {

		// This flips the parity before logRow flips it again, so the row reuses the previous row's
		// class. After an even row, for instance, the next row is even too.
		this.rowParity = 1 - this.rowParity;
		this.logRow(msg);

	}

	@Override
	public final void errorLine(String msg) {

		this.logLine((new StringBuilder(String.valueOf(spanOpen(errorClass)))).append(msg).append(spanClose)
				.toString());

	}

	@Override
	public final void warnLine(String msg) {

		this.logLine((new StringBuilder(String.valueOf(spanOpen(warnClass)))).append(msg).append(spanClose).toString());

	}

	@Override
	public final void importantLine(String msg) {

		this.logLine((new StringBuilder(String.valueOf(spanOpen(importantClass)))).append(msg).append(spanClose)
				.toString());

	}

	@Override
	public final void important(String msg) {

		this.log(
				(new StringBuilder(String.valueOf(spanOpen(importantClass)))).append(msg).append(spanClose).toString());

	}

	@Override
	public final void logRaw(String msg) {

		this.write(msg);

	}

	@Override
	public final void logRawLine(String msg) {

		this.write((new StringBuilder(String.valueOf(msg))).append(lineBreak).toString());

	}

	@Override
	public final void warnRaw(String msg) {

		this.write((new StringBuilder(String.valueOf(spanOpen(warnClass)))).append(msg).append(spanClose)
				.append(lineBreak).toString());

	}

	@Override
	public final void importantRaw(String msg) {

		this.write((new StringBuilder(String.valueOf(spanOpen(importantClass)))).append(msg).append(spanClose)
				.append(lineBreak).toString());

	}

	private void write(String mlog) {

		// After close, out is null and every write is dropped.
		if (this.out != null) {
			// Removing "<br>\n" shortens the text by 5 characters per occurrence, so a message
			// with one break adds 5.
			this.lineCount += mlog.length() - mlog.replace(lineBreak, "").length();

			try {
				out.write(mlog.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				System.out.println((new StringBuilder("IOxeception: ")).append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}

	}

	@Override
	public final void end() {

		this.log("<div id='end'>&nbsp;</div>");

	}

	@Override
	public final void close() {

		// The closing tags go through log, so an exhausted skipCount drops them as well.
		this.log("</body>\t</html>");

		if (this.out != null) {

			try {
				this.out.flush();
				this.out.close();
			} catch (IOException e) {
			}

			// Clearing out turns later writes into no-ops and makes toBytes return null.
			this.out = null;

		}

	}

	public final byte[] toBytes() {

		return (this.out instanceof ByteArrayOutputStream) ? ((ByteArrayOutputStream) out).toByteArray() : null;

	}

	private static String spanOpen(String typeClass) {

		return (new StringBuilder("<span class=\"")).append(typeClass).append("\">").toString();

	}

}
