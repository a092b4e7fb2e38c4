/*
 * Implements every StatusListener callback as a no-op. StatementSource installs it whenever it is
 * given a null log, so anything sent to that source's log, such as debug lines, is discarded.
 */
package com.dalmezo.convert.util;

import com.dalmezo.util.StatusListener;

public final class NullMessageLog implements StatusListener {

	@Override
	public void onReset() {
	}

	@Override
	public void onMessage(String args) {
	}

	@Override
	public void onProgress(String args) {
	}

	@Override
	public void onDone() {
	}

	@Override
	public void onSuccess(String args) {
	}

	@Override
	public void onFailure(String args) {
	}

	@Override
	public void onCaution(String args) {
	}

	@Override
	public void onInfo(String args) {
	}
	
	@Override
	public void onDebug(String args) {
	}

	@Override
	public void onTrace(String args) {
	}
	
	@Override
	public void onDetail(String args) {
	}

	@Override
	public void onWarning(String args) {
	}

	@Override
	public void onNotice(String args) {
	}
	
	@Override
	public void onError(String args) {
	}

	@Override
	public void onAlert(String args) {
	}

	@Override
	public void setBusy(boolean busy) {
		
	}
	
}
