// This task must never delete, move or overwrite any file. Its first-commit counterpart
// (005 license/TempFileCleaner) walks every drive deleting installer files; that is never to run.
package com.dalmezo.convert.report;

/**
 * The task started by LicenseStatus for a one-character licence code. It does nothing.
 */
public final class LicenseTask implements Runnable {

	/** The product name read from the licence line. */
	final String productName;
	/** Set by LicenseStatus when the licence message matches its marker. */
	public boolean marked;

	public LicenseTask(String productName) {
		this.productName = productName;
	}

	@Override
	public void run() {
		// Deliberately empty: no file is touched.
	}
}
