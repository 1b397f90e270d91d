/*
 * One listing entry: image and avatar paths, a content id, view and like counts, a tag and a place
 * name, each private behind a getter and setter with no checks. Unset ints read as 0 and unset
 * strings as null, so a 0 count cannot be told apart from a missing one.
 */
package com.alvivio.weitu.fastjontools;

/**
 * 浏览页面每一条数据
 * @ClassName: HomePageListItemInfo
 */
public class HomePageListItemInfo {
	private String Img;	//图片地址
	private String userImg;	//头像
	private int contentId;	//内容(微图或广告)ID
	private int views;	//浏览数
	private int dianzhan;	//点赞数
	private String tag;	//标签
	private String positionName;	//地址名
	public int getContentId() {
		return contentId;
	}
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
	public int getDianzhan() {
		return dianzhan;
	}
	public void setDianzhan(int dianzhan) {
		this.dianzhan = dianzhan;
	}
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getPositionName() {
		return positionName;
	}
	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
