/*
 * Extends ModuleInfo with a flag, a title, a position and a distance label, all through plain
 * accessors.
 */
package com.alvivio.weitu.fastjontools;

/**
 * One stop or nearby record of a special (topic). x = longitude, y = latitude.
 */
public class ZhuanTiItemInfo extends ModuleInfo {
	int flag;
	String title;
	/**
	 * Longitude first, unlike the lat/lng order of PoisInfo and SearchItemInfo.
	 */
	double x;
	double y;
	/**
	 * Stays null until something calls setDistanceSum.
	 */
	String distanceSum;	// filled by the client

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
}
