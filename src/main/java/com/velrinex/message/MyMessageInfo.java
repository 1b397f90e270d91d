/*
 * Data holder for one reply to the user, with a getter and setter for each field; the fields are
 * package-private, so classes in this package can also read them directly.
 */
package com.velrinex.message;

/**
 * One comment or reply addressed to the user. tag is the comment text; flag 0 = unread.
 */
public class MyMessageInfo {
	/**
	 * Fields get no defaults beyond Java's own: until set, ints are 0 and strings null.
	 */
	int id;
	int contentId;
	int userid;
	String userName;
	String userImg;
	String date;
	String tag;
	int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
