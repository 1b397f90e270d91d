/*
 * The constructor sets all four fields, and there are no setters afterwards.
 */
package com.alvivio.weitu.fastjontools;

/**
 * A place picked in the keyword or speech search (POI title, position and city), handed to the
 * search map through WeiTuApp.poisInfo. Built locally, not parsed.
 */
public class PoisInfo {
	String title;
	double lat;
	double lng;
	String cityName;

	/**
	 * Latitude comes before longitude; both are double, so swapped arguments still compile.
	 */
	public PoisInfo(String title, double lat, double lng, String cityName) {
		this.title = title;
		this.lat = lat;
		this.lng = lng;
		this.cityName = cityName;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getCityName() {
		return cityName;
	}
}
