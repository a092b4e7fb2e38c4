/*
 * Builds an HTML log page in a memory buffer through StatusListener calls. The constructor writes
 * the page head, the message methods wrap text in CSS-classed spans and line breaks, and onDone
 * writes the closing tags and drops the buffer. toByteArray2 must be called before onDone;
 * afterwards it returns null and every further write is ignored.
 */
package com.dalmezo.convert.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import com.dalmezo.util.StatusListener;

// Delegates StatusListener calls to cached byte buffer of an HTML log file
public final class HtmlLog implements StatusListener {
	private OutputStream sink;
	private int lineCount;
	private boolean finished = false, buffering = false;
	private ArrayList bufferedLines;
	/**
	 * -1 disables skipping. With n above 0, n more lines pass through onWarning or onDebug and
	 * every later one is dropped; methods that call write directly are never skipped.
	 */
	private int skipRows = -1;
	
	// alternates between the odd and even row styles
	private int rowParity;
	
	private static String errClass = "log-err", warnClass = "log-warn", imptClass = "log-impt";
	private static String oddRowClass = "log-oddrow", evenRowClass = "log-evenrow";
	private static String spanEnd = "</span>", lineBreak = "<br>\n";
	
	public HtmlLog() {
		sink = new ByteArrayOutputStream();
		onWarning("<!doctype html>\n<html>\n<head>\n<meta charset=\"utf-8\"><title>Converter Log</title>" +
				"<link href=\"https://www.converter.example/UI/css/log.css\" rel=\"stylesheet\" type=\"text/css\">" +
				"</head><body>\n");
	}
	
	public void onReset() {
		onWarning("<div id='end'>&nbsp;</div>");
	}
	
	public void onMessage(String s) {
		
	}
		
	public void onInfo(String s) {
		onWarning(s + lineBreak);
	}
	
	public void onError(String s) {
		onInfo(openSpan(errClass) + s + spanEnd);
	}
	
	public void onDebug(String s) {
		// If we requested skipping lines, just skip the rows
		if (skipRows >= 0) if (skipRows == 0) return;
			else skipRows--;
		
		// Rows alternate between the odd and even classes; a skipped row leaves the parity
		// unchanged.
		write(openSpan((rowParity == 1) ? HtmlLog.oddRowClass : HtmlLog.evenRowClass) + s + spanEnd + lineBreak);
		rowParity = 1 - rowParity;
	}

	public void onTrace(String s) {
		// Flipping here and again in onDebug gives the traced line the same row style as the line
		// before it, and the alternation continues as if it had not been written.
		rowParity = 1 - rowParity;
		onDebug(s);
	}
	
	public void onSuccess(String s) {
		onInfo(openSpan(HtmlLog.imptClass) + s + spanEnd);
	}

	public void onAlert(String s) {
		onWarning(openSpan(HtmlLog.imptClass) + s + spanEnd);
	}
	
	public void onNotice(String s) {
		write(s);
	}
	
	public void onWarning(String s) {
		// If we requested skipping lines, just skip the rows
		if (skipRows >= 0) if (skipRows == 0) return;
			else skipRows--;
		
		write(s);
	}
	
	public void onProgress(String s) {
		write(s + lineBreak);
	}
	
	public void onDetail(String s) {
		write(openSpan(HtmlLog.warnClass) + s + spanEnd + lineBreak);
	}

	public void onFailure(String s) {
		write(openSpan(HtmlLog.imptClass) + s + spanEnd + lineBreak);
	}

	public void onCaution(String s) {
		onInfo(openSpan(HtmlLog.warnClass) + s + spanEnd);
	}
	
	@Override
	public void setBusy(boolean v) {
		// Buffering ends either way: true writes any held lines in order, false discards them.
		buffering = false;
		if (v && bufferedLines != null) { 
			for (Object o : bufferedLines) {
				write((String) o);
			}
		}
		bufferedLines = null;
	}
	
	private void write(String s) {
		// Lines are held only when buffering is on and the list exists.
		if (buffering && bufferedLines != null) {
			bufferedLines.add(s);
			return;
		}
		if (sink != null) {
			lineCount += s.length() - s.replace(lineBreak, "").length();
			try {
				// Each string is encoded as UTF-8, matching the charset declared in the page head.
				sink.write(s.getBytes("UTF-8"));
			} catch (IOException e) {
				System.out.println("IOxeception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public void onDone() {
		onWarning("</body>\t</html>");
		if (sink != null)
			try {
				sink.flush();
				sink.close();
			} catch (IOException e) {}
		sink = null;
	}
	
	public byte[] toByteArray2() {
		if (sink instanceof ByteArrayOutputStream) return ((ByteArrayOutputStream) sink).toByteArray();
		return null;
	}
	
	private static String openSpan(String cls) {
		return "<span class=\"" + cls + "\">";
	}
	
}
