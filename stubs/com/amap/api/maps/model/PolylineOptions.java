/* Plain stand-in for AMap's PolylineOptions: the points and look of a line to add. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	private boolean dottedLine;
	private int color;
	private float width;

	public PolylineOptions add(LatLng... latLngs) {
		Collections.addAll(points, latLngs);
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		dottedLine = dotted;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
