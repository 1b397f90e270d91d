// Small working replacement for xUtils 2's BitmapSize: a width and height (0 = unbounded).
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
	public static final BitmapSize ZERO = new BitmapSize(0, 0);

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** This size divided by sampleSize. */
	public BitmapSize scaleDown(int sampleSize) {
		return new BitmapSize(width / sampleSize, height / sampleSize);
	}
}
