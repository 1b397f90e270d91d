/*
 * Carries a Return code and Detail text plus two int flags, messageFlag and commentFlag, through
 * plain getters and setters; an unset flag reads as 0.
 */
package com.alvivio.weitu.fastjontools;

public class MessageIsInfo {
	int Return;
	String Detail;
	int messageFlag;
	int commentFlag;

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public int getReturn() {
		return Return;
	}

	public void setReturn(int retur) {
		Return = retur;
	}

	public int getMessageFlag() {
		return messageFlag;
	}

	public void setMessageFlag(int messageFlag) {
		this.messageFlag = messageFlag;
	}

	public int getCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(int commentFlag) {
		this.commentFlag = commentFlag;
	}
}
