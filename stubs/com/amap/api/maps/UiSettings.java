/* Plain stand-in for AMap's UiSettings: the stand-in map draws no controls, so the switches are only kept. */
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;
	private boolean scaleControlsEnabled;
	private boolean compassEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
