package com.dalmezo.util;

/**
 * A window's position and size, as saved in the settings when the window closes.
 */
public final class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds( int x, int y, int width, int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
