/*
 * A logger in which each overridden callback has an empty body, so every message sent to it is
 * dropped without output. HashingFileReader installs one when it is given no logger, so later
 * calls through its logger field always have a target.
 */
package com.dalmezo.convert.core;

import com.dalmezo.util.LogSink;

/**
* A logger that discards everything
*/
public final class NullLogger extends LogSink {
    @Override
    public final void beginFile(String message) {
    }
    @Override
    public final void error(String message) {
    }
    @Override
    public final void finish() {
    }
    @Override
    public final void note(String message) {
    }
    @Override
    public final void progress(String message) {
    }
    @Override
    public final void reportFile(String message) {
    }
    @Override
    public final void summary(String message) {
    }
    @Override
    public final void verbose(String message) {
    }
    @Override
    public final void warning(String message) {
    }
    @Override
    public final void info(String message) {
    }
    @Override
    public final void debug(String message) {
    }
    @Override
    public final void trace(String message) {
    }
    @Override
    public final void status(String message) {
    }
    @Override
    public final void detail(String message) {
    }
}
