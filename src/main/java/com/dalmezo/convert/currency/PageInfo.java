package com.dalmezo.convert.currency;

/**
 * Where a preview row sits on a page image: the page, the image file name (null until the page is
 * rendered) and the row's area in image pixels.
 */
public final class PageInfo {
	public String imageName;
	/** the rendered image file name; starts as the name found in the page map */
	public String fileName;
	public int pageNumber;
	public int x;
	public int y;
	public int width;
	public int height;

	public PageInfo(CsvPageReader reader, String imageName, int pageNumber, int x, int y, int width, int height) {
		this.imageName = imageName;
		this.fileName = imageName;
		this.pageNumber = pageNumber;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
