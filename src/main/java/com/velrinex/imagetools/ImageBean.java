/*
 * A mutable picture record; when AlbumHelper fills it, path and thumbnail hold the same file path.
 */
package com.velrinex.imagetools;

/**
 * One picture on the device, as the picture picker shows and selects it.
 */
public class ImageBean {
	public String path;
	public String thumbnail;
	public boolean isChecked;
	/** Order in which the picture was selected. */
	public int num;
}
