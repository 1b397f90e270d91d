/*
 * A bean for one special channel with plain getters and setters; SpecialInfo extends it without
 * adding any member.
 */
package com.velrinex.special;

/**
 * One special channel: id, name and cover image.
 */
public class SpecialAllInfo {
	int id;
	String name;
	String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
