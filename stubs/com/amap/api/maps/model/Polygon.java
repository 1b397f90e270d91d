/* Plain stand-in for AMap's Polygon: keeps its outline and tests points against it for real. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<LatLng> points;

	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	/** Point in polygon by ray casting (longitude as x, latitude as y). */
	public boolean contains(LatLng p) {
		boolean inside = false;
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			LatLng a = points.get(i);
			LatLng b = points.get(j);
			if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
					&& p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude)
							/ (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}
}
