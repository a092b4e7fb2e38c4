package com.dalmezo.convert.swing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * Output stream that shows what is written in a text area. Bytes are decoded with the platform
 * default charset (the writers encode with it) and appended a line at a time, and on flush.
 */
public final class TextAreaStream extends OutputStream {
	private final JTextArea area;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public TextAreaStream(JTextArea area) {
		this.area = area;
	}

	@Override
	public synchronized void write(int b) {
		pending.write(b);
		if (b == '\n') {
			flush();
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		pending.write(b, off, len);
		for (int i = off; i < off + len; i++) {
			if (b[i] == '\n') {
				flush();
				break;
			}
		}
	}

	@Override
	public synchronized void flush() {
		if (pending.size() > 0) {
			area.append(pending.toString());
			pending.reset();
		}
	}

	@Override
	public void close() {
		flush();
	}
}
