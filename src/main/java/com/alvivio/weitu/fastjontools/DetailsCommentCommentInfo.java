/*
 * Holds one comment through plain getters and setters: its id, the writer's id, name and avatar
 * path, the text, and its date as the server's string. Nothing is validated, and ids stay 0 until
 * set.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One comment on a record.
 */
public class DetailsCommentCommentInfo {
	int commentid;
	int userId;
	String username;
	String userImg;
	String plcontent;
	/**
	 * Kept as text, so sorting by it compares strings, not times.
	 */
	String date;

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getPlcontent() {
		return plcontent;
	}

	public void setPlcontent(String plcontent) {
		this.plcontent = plcontent;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
