/*
 * Plain stand-in for AMap's map view: a plain Android View (no map tiles, no GL) that draws a
 * background with dots for markers and my location, and turns taps and drags into marker clicks,
 * map clicks and camera moves on its AMap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		// nothing to restore: the map state lives in AMap
	}

	public void onResume() {
		map.resume();
	}

	public void onPause() {
		map.pause();
	}

	public void onDestroy() {
		map.pause();
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
				map.tap(event.getX(), event.getY());
			} else {
				// The map moves once, when the finger lifts, and there is no pinch zoom, whereas
				// AMap's view pans while the finger moves.
				map.drag(dx, dy);
			}
		}
		return true;
	}
}
