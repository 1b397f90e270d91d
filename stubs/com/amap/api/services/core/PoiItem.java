/* Plain stand-in for AMap's PoiItem: one place found by the POI search replacement. */
package com.amap.api.services.core;

/**
 * AMap's PoiItem constructor takes only id, point, title and snippet; this stub's constructor also
 * sets type, city and distance.
 */
public class PoiItem {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String typeDes;
	private final String cityName;
	private final int distance;

	/** distance: metres from the search centre, or -1 when the search had no bound. */
	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet,
			String typeDes, String cityName, int distance) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.typeDes = typeDes;
		this.cityName = cityName;
		this.distance = distance;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public String getCityName() {
		return cityName;
	}

	public int getDistance() {
		return distance;
	}
}
