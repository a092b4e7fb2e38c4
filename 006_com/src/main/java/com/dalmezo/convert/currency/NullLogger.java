/*
 * Implements every ConversionLog method as a no-op, so callers can log without checking for a
 * listener; SourceFile installs one whenever it is given a null listener, which keeps its listener
 * field non-null after setUp.
 */
package com.dalmezo.convert.currency;

import com.dalmezo.util.ConversionLog;

public final class NullLogger implements ConversionLog
{
	@Override
	public final void log(final String line) {}

	@Override
	public final void logError(final String line) {}

	/**
	 * Nothing is ever buffered, so there is nothing to flush.
	 */
	@Override
	public final void flush() {}

	@Override
	public final void logWarning(final String line) {}

	@Override
	public final void logStep(final String line) {}

	@Override
	public final void logDetail(final String line) {}

	@Override
	public final void logSummary(final String line) {}

	@Override
	public final void logResult(final String line) {}

	@Override
	public final void logNote(final String line) {}

	@Override
	public final void logHeader(final String line) {}

	@Override
	public final void logRow(final String line) {}

	@Override
	public final void logField(final String line) {}

	@Override
	public final void logCount(final String line) {}

	@Override
	public final void logTotal(final String line) {}
}
