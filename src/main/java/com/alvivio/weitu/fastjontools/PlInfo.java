/*
 * Holds one comment by the user: a content id, avatar path, name, date text and comment text,
 * through plain accessors. Unlike DetailsCommentCommentInfo, it has no comment id or user id.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One comment written by the user, as listed by PlAdapter.
 */
public class PlInfo {
	int contentId;
	String userImage;
	String username;
	/**
	 * Kept as the server's text.
	 */
	String date;
	String plcontent;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPlcontent() {
		return plcontent;
	}

	public void setPlcontent(String plcontent) {
		this.plcontent = plcontent;
	}
}
