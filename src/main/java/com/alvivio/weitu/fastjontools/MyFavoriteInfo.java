/*
 * Pairs an int contentId with an Img string through getters and setters; contentId reads 0 until
 * set.
 */
package com.alvivio.weitu.fastjontools;

public class MyFavoriteInfo {
	int contentId;
	String Img;

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

}
