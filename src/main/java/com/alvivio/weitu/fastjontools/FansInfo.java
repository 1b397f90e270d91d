/*
 * One list entry: id, name, avatar path, gender code, home city and signature, each exposed
 * through a plain getter and setter with no checks.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One user of a followers / following list.
 */
public class FansInfo {
	int userid;
	String realname;
	String userImage;
	/**
	 * Any value other than 1, including an unset 0, reads as not male.
	 */
	int gender;	// 1 = male
	String comeform;	// home city
	String tag;	// signature

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getComeform() {
		return comeform;
	}

	public void setComeform(String comeform) {
		this.comeform = comeform;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
