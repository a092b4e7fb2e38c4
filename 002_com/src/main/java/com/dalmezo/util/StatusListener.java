package com.dalmezo.util;

/**
 * Receives the status messages for the various actions that take place in the library.
 *
 */
public interface StatusListener {
	void onMessage(String message);

	void onWarning(String message);

	void onReset();	

	void onInfo(String message);

	void onDebug(String message);

	void onTrace(String message);

	void onNotice(String message);

	void onProgress(String message);

	void onAlert(String message);

	void onSuccess(String message);

	void onFailure(String message);

	void onCaution(String message);

	void onDetail(String message);

	/**
	 * setBusy is a flag rather than a message; onReset and onDone carry no text.
	 */
	void setBusy(boolean isBusy);
	/**
	 * SlickImporter reports upload and import failures through this method.
	 */
	void onError(String message);

	void onDone();
}
