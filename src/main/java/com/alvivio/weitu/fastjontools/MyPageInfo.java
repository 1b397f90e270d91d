/*
 * Holds a user's profile summary: name, follower and following counts, avatar path, gender code
 * and home city, each through a plain getter and setter.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Profile counts of a user, parsed from the Data of mypage1.app.
 */
public class MyPageInfo {
	String realname;
	/**
	 * These counts are ints here, unlike the text counts of HomePageInfo.
	 */
	int fensi;	// followers
	int guanzhu;	// following
	String userImage;
	/**
	 * Any other value, including an unset 0, reads as not male.
	 */
	int gender;	// 1 = male
	String comeform;	// home city

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getFensi() {
		return fensi;
	}

	public void setFensi(int fensi) {
		this.fensi = fensi;
	}

	public int getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(int guanzhu) {
		this.guanzhu = guanzhu;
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
}
