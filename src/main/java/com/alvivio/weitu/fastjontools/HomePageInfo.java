/*
 * Holds one feed record: ids, author name and avatar, image or video paths with the video length,
 * date, distance, like flag, counts and tag. Each field has a plain getter and setter, and nothing
 * is converted or checked. Any code that does arithmetic on the numbers kept as text must parse
 * them first.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One record of the HomeFragment feed. Counts are kept as numeric strings.
 */
public class HomePageInfo {
	int id;
	int userid;
	String realname;
	String headImage;
	String image;
	String video;
	String videoTime;	// seconds, e.g. "12.3"
	String date;
	/**
	 * An int of metres fits CommonUtils.distanceCalculate, e.g. 1234 gives "1.2km".
	 */
	int distance;	// metres
	/**
	 * Stays 0 when unset, which reads as not liked.
	 */
	int flag;	// 1 = the current user liked it
	/**
	 * Kept as text, so a local bump means parse and reformat: "12" becomes 13, stored back as
	 * "13".
	 */
	String dianzhanCount;
	String commentCount;
	String tag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDianzhanCount() {
		return dianzhanCount;
	}

	public void setDianzhanCount(String dianzhanCount) {
		this.dianzhanCount = dianzhanCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
