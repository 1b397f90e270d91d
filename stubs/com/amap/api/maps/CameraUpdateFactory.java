/* Plain stand-in for AMap's CameraUpdateFactory: makes centre and zoom changes. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(target, null);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
