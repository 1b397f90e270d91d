/*
 * Holds one record of a user's own list: its id, image and avatar paths, like and view counts,
 * address, tag, date text and visibility, through plain accessors with no checks.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One record of a user's own list. isopen 0 = private.
 */
public class MyRecordNewInfo {
	int contentId;
	String contentImg;
	String userImage;
	/**
	 * Ints, unlike the text counts of HomePageInfo, so they can be added to directly.
	 */
	int dianzhanc;
	int view;
	String address;
	String tag;
	String date;
	/**
	 * An unset field also stays 0, so a record whose visibility was never filled reads as private.
	 */
	int isopen;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getContentImg() {
		return contentImg;
	}

	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public int getDianzhanc() {
		return dianzhanc;
	}

	public void setDianzhanc(int dianzhanc) {
		this.dianzhanc = dianzhanc;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
}
