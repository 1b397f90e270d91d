/*
 * Plain stand-in for AMap's location manager: location is a device, so it reports the fix that
 * Android's LocationManager holds (GPS, then network), named with the city, city code and address
 * of the nearest entry in the places data file. A fix is posted to the listener on the main
 * thread at once, then every interval (interval > 0) or just once (interval -1); fixes that
 * Android reports later through its own updates are delivered too.
 */
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long interval, float distance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(listener, interval);
		requests.put(listener, request);
		handler.post(request);
		// The provider argument is ignored, and both Android providers are always registered, even
		// after setGpsEnable(false), which only narrows the held-fix polling in lastKnown; in AMap
		// the provider and the GPS switch choose which sources are used.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				manager.requestLocationUpdates(p, Math.max(interval, 0), distance, request,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no such provider, or no location permission: polling still reports a held fix
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null) {
			request.stop();
		}
	}

	public void destory() {
		for (Request request : requests.values()) {
			request.stop();
		}
		requests.clear();
	}

	private Location lastKnown() {
		String[] providers = gpsEnable
				? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
				: new String[] {LocationManager.NETWORK_PROVIDER};
		for (String p : providers) {
			try {
				Location fix = manager.getLastKnownLocation(p);
				if (fix != null) {
					return fix;
				}
			} catch (RuntimeException e) {
				// no such provider, or no location permission
			}
		}
		return null;
	}

	private static AMapLocation toAMapLocation(Location fix) {
		String[] place = Places.nearest(fix.getLatitude(), fix.getLongitude());
		if (place == null) {
			return new AMapLocation(fix, null, null, null, null);
		}
		return new AMapLocation(fix, place[Places.CITY], place[Places.CITY_CODE],
				place[Places.TITLE], place[Places.CITY] + place[Places.ADDRESS]);
	}

	/** One listener's request: polls the held fix and takes Android's own updates. */
	private class Request implements Runnable, LocationListener {
		private final AMapLocationListener listener;
		private final long interval;
		private boolean stopped;

		Request(AMapLocationListener listener, long interval) {
			this.listener = listener;
			this.interval = interval;
		}

		@Override
		public void run() {
			Location fix = lastKnown();
			if (fix != null) {
				deliver(fix);
			}
			if (!stopped && interval > 0) {
				handler.postDelayed(this, interval);
			}
		}

		@Override
		public void onLocationChanged(Location fix) {
			deliver(fix);
		}

		private void deliver(Location fix) {
			if (stopped) {
				return;
			}
			if (interval <= 0) {
				// a one-shot request ends with its first fix
				removeUpdates(listener);
			}
			// Android's coordinates go to the listener unchanged, while AMap reports locations in
			// China in its offset GCJ-02 coordinate system.
			listener.onLocationChanged(toAMapLocation(fix));
		}

		void stop() {
			stopped = true;
			handler.removeCallbacks(this);
			try {
				manager.removeUpdates(this);
			} catch (RuntimeException e) {
				// nothing was registered
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
