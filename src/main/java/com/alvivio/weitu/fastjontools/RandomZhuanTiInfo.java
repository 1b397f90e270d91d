/*
 * Holds a special's id and image path through plain accessors; specialId stays 0 when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Another special shown at the foot of a special.
 */
public class RandomZhuanTiInfo {
	int specialId;
	String img;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
