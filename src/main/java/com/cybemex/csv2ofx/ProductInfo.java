package com.cybemex.csv2ofx;

public final class ProductInfo {

	/**
	 * Passed to ConvertWindow by ConverterWindow as the application version string,
	 * "n.n.nn mm/dd/yy".
	 */
	public static String MAKER = "11.0.06 12/02/18";

}
