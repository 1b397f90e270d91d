/* Plain stand-in for AMap's icon factory: icons are kept as given (resource id or view), not rendered. */
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}

	/** The plain default marker; the hue is not drawn by the stand-in map. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, null);
	}
}
