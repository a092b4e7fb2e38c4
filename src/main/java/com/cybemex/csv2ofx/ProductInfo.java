package com.cybemex.csv2ofx;

import com.dalmezo.convert.version.VersionInfo;

public final class ProductInfo {

	/**
	 * Passed to ConvertWindow by ConverterWindow as the application version string,
	 * "n.n.nn mm/dd/yy": the build's own version.
	 */
	public static String MAKER = VersionInfo.VERSION;

}
