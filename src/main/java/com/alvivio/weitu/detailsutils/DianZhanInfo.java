/*
 * Plain holder for a liker's avatar path and user id, filled through setters; nothing is checked,
 * and userId stays 0 until set.
 */
package com.alvivio.weitu.detailsutils;

/**
 * One like entry of the old detail model: the liker's avatar path and id.
 */
public class DianZhanInfo {
	String imgPath;
	int userId;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
