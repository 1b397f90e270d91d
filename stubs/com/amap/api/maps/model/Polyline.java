/* Plain stand-in for AMap's Polyline: a line kept in the map's list, holding its points. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps points only; AMap's getPoints() and remove() are absent.
 */
public class Polyline {
	private final List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}
}
