/*
 * Holds a found record's id, title and tag through plain getters and setters; contentId stays 0
 * when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One record found by keyword: the place name as title and the record text as tag.
 */
public class SoundInfo {
	int contentId;
	String title;
	String tag;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
