/* Plain stand-in for AMap's Marker: a point kept in the map's marker list, with icons and an object. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Marker {
	private final String id;
	private final LatLng position;
	private final List<Marker> owner;
	private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	private Object object;

	/** owner: the map's marker list, which holds this marker until remove(). */
	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.position = options.position;
		this.owner = owner;
		if (options.icon != null) {
			icons.add(options.icon);
		}
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setIcon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
	}

	public void setIcons(ArrayList<BitmapDescriptor> icons) {
		this.icons = new ArrayList<BitmapDescriptor>(icons);
	}

	public void remove() {
		// This only takes the marker out of the list and nothing is redrawn, so its dot stays
		// until the next draw, whereas AMap takes the marker off the screen at once.
		owner.remove(this);
	}

	public void destroy() {
		remove();
		icons.clear();
		object = null;
	}
}
