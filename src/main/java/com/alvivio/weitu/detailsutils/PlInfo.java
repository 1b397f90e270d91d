/*
 * Holds one comment as DetailsUtils builds it from an entry of the "Comment" array. Each field is
 * read from its own key: the content, the date, the comment id, and the commenter's name, id and
 * avatar path.
 */
package com.alvivio.weitu.detailsutils;

/**
 * 评论信息
 * @ClassName: PlInfo
 */
public class PlInfo {
	String plcontent;	//评论内容
	int plId;	//评论ID
	String plUserName;	//评论用户昵称
	int plUserId;	//评论用户ID
	String plDate;	//评论时间
	String plUserImg;	//评论用户头像
	
	public String getPlcontent() {
		return plcontent;
	}
	public void setPlcontent(String plcontent) {
		this.plcontent = plcontent;
	}
	public int getPlId() {
		return plId;
	}
	public void setPlId(int plId) {
		this.plId = plId;
	}
	public String getPlUserName() {
		return plUserName;
	}
	public void setPlUserName(String plUserName) {
		this.plUserName = plUserName;
	}
	public int getPlUserId() {
		return plUserId;
	}
	public void setPlUserId(int plUserId) {
		this.plUserId = plUserId;
	}
	public String getPlDate() {
		return plDate;
	}
	public void setPlDate(String plDate) {
		this.plDate = plDate;
	}
	public String getPlUserImg() {
		return plUserImg;
	}
	public void setPlUserImg(String plUserImg) {
		this.plUserImg = plUserImg;
	}
	/**
	 * Lists every field for logging; an unset string prints as null and an unset id as 0.
	 */
	@Override
	public String toString() {
		return "PlInfo [plcontent=" + plcontent + ", plId=" + plId
				+ ", plUserName=" + plUserName + ", plUserId=" + plUserId
				+ ", plDate=" + plDate + ", plUserImg=" + plUserImg + "]";
	}
}
