/*
 * Holds one row of a module list through plain accessors: id, row kind, image and avatar paths,
 * place name, tag, and like and view counts. ZhuanTiItemInfo extends this class, so adding or
 * renaming a field here changes that type too.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One row of a scenic-area module list. mark 0 = record card, 1 = topic image row.
 */
public class ModuleInfo {
	int id;
	/**
	 * Stays 0 when unset, so such a row shows as a record card.
	 */
	int mark;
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
