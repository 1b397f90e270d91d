/*
 * Holds one like entry: a user id and image path, plus an attention flag, a tag and a name. The
 * first two fields are private, but the other three are package-private, so classes in this
 * package can also write them without the setters.
 */
package com.alvivio.weitu.fastjontools;

public class DetailsCommentGoodInfo {
	private int dianzhanid;
	private String Img;
	int flagAttention;	//关注标志
	String tag;	//标签
	String dianzhanName;	//点赞名字
	public int getDianzhanid() {
		return dianzhanid;
	}
	public void setDianzhanid(int dianzhanid) {
		this.dianzhanid = dianzhanid;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public int getFlagAttention() {
		return flagAttention;
	}
	public void setFlagAttention(int flagAttention) {
		this.flagAttention = flagAttention;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getDianzhanName() {
		return dianzhanName;
	}
	public void setDianzhanName(String dianzhanName) {
		this.dianzhanName = dianzhanName;
	}
}
