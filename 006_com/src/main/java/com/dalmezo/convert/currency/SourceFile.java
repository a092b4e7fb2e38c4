/*
 * Wraps one conversion input as an InputStream together with its length, its File and a
 * ConversionLog. Each of the three constructors (open a file, adopt a stream, wrap a byte array)
 * ends in setUp, which records these fields, puts a NullLogger in place of a null listener and
 * sets the debug flags from the file name. close releases the stream, reading the digest first
 * when the stream is a DigestInputStream.
 */
package com.dalmezo.convert.currency;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;

import com.dalmezo.util.ConversionLog;

public final class SourceFile
{
	public File file;
	public InputStream input;
	private InputStream decodedStream;
	public long length;
	public ConversionLog listener;
	private boolean debugLog = false, debugEnabled = false;
	private byte[] digest;

	public SourceFile(final File file, final ConversionLog listener)
	{
		if (listener != null) {
			listener.log(file.getPath());
		}
		// If opening fails, input stays null and the error goes to the listener and stdout; setUp
		// still runs, so the other fields are set with no stream behind them.
		try {
			length = file.length();
			input = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (listener != null) {
				listener.logError("ERROR - file not found: " + file.getPath() + "\n");
			}
			System.out.println("FileNotFoundExeception: " + e.getMessage());
		}
		setUp(file, length, listener);
	}

	public SourceFile(final InputStream input, final long length, final File file, final ConversionLog listener)
	{
		this.input = input;
		setUp(file, length, listener);
	}

	public SourceFile(final byte[] buffer, final File file, final ConversionLog listener)
	{
		input = new ByteArrayInputStream(buffer);
		setUp(file, buffer.length, listener);
	}

	private void setUp(final File file, final long value, final ConversionLog listener2)
	{
		length = value;
		this.file = file;
		listener = listener2;
		if (listener == null) {
			listener = new NullLogger();
		}

		if (file != null) {
			// A case-insensitive substring match on the file name against a fixed marker turns on
			// both debug flags.
			if (file.getName().toLowerCase().contains("generatemoneythumbdebuglog")) {
				debugEnabled = true;
				debugLog = true;
			}
		}
	}

	public final void close()
	{	
		try {
			if (input != null) {
				if (input instanceof DigestInputStream) {
					// The digest has to be taken before close; MessageDigest.digest() also resets
					// the digest.
					digest = ((DigestInputStream) input).getMessageDigest().digest();
				}
				input.close();
			}
			// Nulling input makes a later close call do nothing.
			input = null;
			decodedStream = null;
		} catch (IOException e) {
			System.out.println("Close file error");
		}
	}
}
