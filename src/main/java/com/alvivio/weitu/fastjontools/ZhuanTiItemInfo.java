package com.alvivio.weitu.fastjontools;

/**
 * One stop or nearby record of a special (topic). x = longitude, y = latitude.
 */
public class ZhuanTiItemInfo {
	int id;
	int mark;
	int flag;
	String title;
	double x;
	double y;
	String distanceSum;	// filled by the client
	String img;
	String userImg;
	String positionName;
	String tag;
	int dianzhan;
	int views;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public String getDistanceSum() {
		return distanceSum;
	}

	public void setDistanceSum(String distanceSum) {
		this.distanceSum = distanceSum;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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
}
