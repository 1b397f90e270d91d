/*
 * Adds the saved nickname and avatar path to the inherited reply fields through plain accessors.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Profile edit reply: the stored nickname and avatar path at the top level, beside Return and Detail.
 */
public class SettingUserInfo extends CommonInfo_DetailReturn {
	String realname;
	/**
	 * A relative path like other server media, so NetMethod.baseNetAddress goes in front of it.
	 */
	String userImage;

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
}
