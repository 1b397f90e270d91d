/*
 * Holds a found record's id, position and place name through plain accessors. Position is named
 * lat and lng here, whereas ZhuanTiItemInfo and CommonInfo carry longitude first, as x and userx.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One record found by the map search.
 */
public class SearchItemInfo {
	int contentId;
	double lat;
	double lng;
	String positionName;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
