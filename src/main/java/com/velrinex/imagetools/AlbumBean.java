/*
 * Holder for one picture folder; the constructor keeps the given list itself, so count is fixed at
 * construction while sets follows later changes to that list.
 */
package com.velrinex.imagetools;

import java.util.List;

/**
 * One folder of pictures: its name, picture count, pictures and cover.
 */
public class AlbumBean {
	public String folderName;
	public int count;
	public List<ImageBean> sets;
	public String thumbnail;

	public AlbumBean(String folderName, int count, List<ImageBean> sets, String thumbnail) {
		this.folderName = folderName;
		this.count = count;
		this.sets = sets;
		this.thumbnail = thumbnail;
	}
}
