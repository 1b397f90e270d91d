/*
 * Plain stand-in for AMap's map controller: keeps the camera, markers, polygons and polylines of a
 * MapView and calls the listeners the app registers. Camera moves report to OnCameraChangeListener
 * on the main thread; a tap on the view hits the nearest marker or reports a map click; with
 * my-location on, the LocationSource is activated and its first fix centres the camera.
 * Projection is linear around the camera centre at getScalePerPixel() metres per pixel.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
	/** My-location type: centre the camera on the first fix. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private static final double EARTH_RADIUS = 6378137.0;
	private static final float HIT_RADIUS_DP = 24;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private int markerCount;

	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private float myLocationRotateAngle;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private boolean located;
	private LatLng myLocation;

	private final LocationSource.OnLocationChangedListener locationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (!myLocationEnabled || location == null) {
						return;
					}
					myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					if (!located && myLocationType == LOCATION_TYPE_LOCATE) {
						located = true;
						moveCamera(CameraUpdateFactory.changeLatLng(myLocation));
					}
					view.invalidate();
				}
			};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		view.invalidate();
		final CameraPosition position = camera;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	/** Metres per screen pixel at the camera's zoom and latitude (256-pixel tiles). */
	public float getScalePerPixel() {
		return (float) (2 * Math.PI * EARTH_RADIUS / 256
				* Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		markerCount++;
		Marker marker = new Marker("Marker" + markerCount, options, markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** Adds the markers in order; with moveToCenter the camera moves to the middle of them. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions o : options) {
			added.add(addMarker(o));
		}
		if (moveToCenter && !added.isEmpty()) {
			double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
			for (Marker m : added) {
				minLat = Math.min(minLat, m.getPosition().latitude);
				maxLat = Math.max(maxLat, m.getPosition().latitude);
				minLng = Math.min(minLng, m.getPosition().longitude);
				maxLng = Math.max(maxLng, m.getPosition().longitude);
			}
			moveCamera(CameraUpdateFactory.changeLatLng(
					new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
		}
		return added;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		// Polygons and polylines are only kept: draw() never paints them and no redraw follows,
		// whereas AMap shows them on the map.
		polygons.add(polygon);
		return polygon;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polygons.clear();
		polylines.clear();
		view.invalidate();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** On: activates the LocationSource, and the next fix centres the camera again. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			located = false;
			resume();
		} else {
			pause();
			myLocation = null;
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		// The style and the rotate angle are stored but draw() never reads them, so my location is
		// always a plain blue dot, while AMap draws it with this style and rotation.
		myLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Starts the location source while my-location is on (MapView.onResume). */
	void resume() {
		if (myLocationEnabled && locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(locationListener);
		}
	}

	/** Stops the location source (MapView.onPause). */
	void pause() {
		if (locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	/** A tap at view pixel (x, y): the nearest marker within reach, else a map click. */
	void tap(float x, float y) {
		float reach = HIT_RADIUS_DP * view.getResources().getDisplayMetrics().density;
		Marker hit = null;
		double best = reach * reach;
		for (Marker m : markers) {
			float[] p = toScreen(m.getPosition());
			double d = (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null && markerClickListener != null) {
			// The listener's return value is ignored; in AMap, returning false lets the map go on
			// with its default marker handling.
			markerClickListener.onMarkerClick(hit);
		} else if (hit == null && mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	/** A drag by (dx, dy) pixels moves the map with the finger. */
	void drag(float dx, float dy) {
		moveCamera(CameraUpdateFactory.changeLatLng(
				fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy)));
	}

	float[] toScreen(LatLng p) {
		double scale = getScalePerPixel();
		double east = Math.toRadians(p.longitude - camera.target.longitude) * EARTH_RADIUS
				* Math.cos(Math.toRadians(camera.target.latitude));
		double north = Math.toRadians(p.latitude - camera.target.latitude) * EARTH_RADIUS;
		return new float[] {(float) (view.getWidth() / 2f + east / scale),
				(float) (view.getHeight() / 2f - north / scale)};
	}

	LatLng fromScreen(float x, float y) {
		double scale = getScalePerPixel();
		double east = (x - view.getWidth() / 2f) * scale;
		double north = (view.getHeight() / 2f - y) * scale;
		return new LatLng(camera.target.latitude + Math.toDegrees(north / EARTH_RADIUS),
				camera.target.longitude + Math.toDegrees(east / EARTH_RADIUS
						/ Math.cos(Math.toRadians(camera.target.latitude))));
	}

	/** Plain background, a red dot per marker, a blue dot for my location. */
	void draw(Canvas canvas) {
		float radius = 6 * view.getResources().getDisplayMetrics().density;
		canvas.drawColor(0xFFE6ECD9);
		paint.setColor(0xFFE53935);
		for (Marker m : markers) {
			// Each marker is a fixed-size red dot at its exact position, with its icon and anchor
			// ignored, whereas AMap draws the icon placed by the anchor.
			float[] p = toScreen(m.getPosition());
			canvas.drawCircle(p[0], p[1], radius, paint);
		}
		if (myLocation != null) {
			paint.setColor(0xFF1E88E5);
			float[] p = toScreen(myLocation);
			canvas.drawCircle(p[0], p[1], radius, paint);
		}
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
