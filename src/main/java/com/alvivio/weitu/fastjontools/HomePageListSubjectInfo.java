/*
 * Holds a banner slide's special id and image path with plain accessors; id stays 0 when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One banner slide of the home page: a special (topic) id and its image.
 */
public class HomePageListSubjectInfo {
	int id;
	String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
