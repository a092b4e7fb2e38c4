/*
 * Implements MessageLogger with every method empty, for callers that need a logger but want no
 * output. close and end release nothing, and calls may be made in any order or repeated.
 */
package com.dalmezo.convert.util;

import com.dalmezo.common.MessageLogger;

public final class NoOpLogger implements MessageLogger {

	@Override
	public final void trace(String msg) {
	}

	@Override
	public final void log(String msg) {
	}

	@Override
	public final void end() {

	}

	@Override
	public final void logLine(String msg) {

	}

	@Override
	public final void logRow(String msg) {

	}

	@Override
	public final void logRowAlt(String msg) {

	}

	@Override
	public final void logRaw(String msg) {

	}

	@Override
	public final void logRawLine(String msg) {

	}

	@Override
	public final void important(String msg) {

	}

	@Override
	public final void importantLine(String msg) {

	}

	@Override
	public final void importantRaw(String msg) {

	}

	@Override
	public final void warnLine(String msg) {

	}

	@Override
	public final void warnRaw(String msg) {

	}

	@Override
	public final void errorLine(String msg) {

	}

	@Override
	public final void close() {

	}

}
