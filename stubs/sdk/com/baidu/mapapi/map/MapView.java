/*
 * Stand-in for the Baidu map SDK's MapView: a plain View holding a BaiduMap. It draws the
 * markers around the map's center on a flat projection (no map tiles) and sends a tap on a marker
 * to the map's marker-click listener. getMarkers() and clickMarker(Marker) let a test read and
 * tap what the app put on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
	/** Map zoom level: 256 * 2^zoom pixels span 360 degrees of longitude at the equator. */
	static final int ZOOM = 14;

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean destroyed = false;
	private boolean paused = false;

	public MapView(Context context) {
		super(context);
		if (!SDKInitializer.isInitialized())
			throw new IllegalStateException("call SDKInitializer.initialize(Context) before making a MapView");
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The map takes taps again and redraws. */
	public void onResume() {
		paused = false;
		invalidate();
	}

	/** While paused (its activity is not in front) the map ignores taps. */
	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	/** The markers on this map, in the order they were added. */
	public List<Marker> getMarkers() {
		return map.getMarkers();
	}

	/** Taps the marker as a user would; returns what the marker-click listener returned. */
	public boolean clickMarker(Marker marker) {
		return !destroyed && !paused && map.clickMarker(marker);
	}

	private float pixelsPerDegree() {
		return 256f * (1 << ZOOM) / 360f;
	}

	/** Screen point of a map point, on an equirectangular projection around the center. */
	PointF toScreen(LatLng p) {
		LatLng c = map.getCenter();
		float scale = pixelsPerDegree();
		double cos = Math.cos(Math.toRadians(c.latitude));
		float x = getWidth() / 2f + (float) ((p.longitude - c.longitude) * cos * scale);
		float y = getHeight() / 2f - (float) ((p.latitude - c.latitude) * scale);
		return new PointF(x, y);
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0xD8, 0xD4, 0xC8));
		paint.setStrokeWidth(dp(1));
		float step = dp(48);
		for (float x = 0; x < getWidth(); x += step)
			canvas.drawLine(x, 0, x, getHeight(), paint);
		for (float y = 0; y < getHeight(); y += step)
			canvas.drawLine(0, y, getWidth(), y, paint);
		paint.setStyle(Paint.Style.FILL);

		MyLocationData me = map.getMyLocationData();
		if (map.isMyLocationEnabled() && me != null) {
			PointF p = toScreen(new LatLng(me.latitude, me.longitude));
			paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(p.x, p.y, dp(14), paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(p.x, p.y, dp(6), paint);
		}

		int size = (int) dp(32);
		for (Marker m : map.getMarkers()) {
			PointF p = toScreen(m.getPosition());
			Drawable d = null;
			try {
				d = getResources().getDrawable(m.getIcon().getResourceId(), null);
			} catch (RuntimeException e) {
				d = null;
			}
			if (d != null) {
				// The picture stands on the point: its bottom center is the marker position.
				d.setBounds((int) p.x - size / 2, (int) p.y - size, (int) p.x + size / 2, (int) p.y);
				d.draw(canvas);
			} else {
				paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(p.x, p.y - size / 2f, size / 3f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(event);
		float size = dp(32);
		List<Marker> markers = map.getMarkers();
		// The marker drawn last is on top, so it gets the tap first.
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			PointF p = toScreen(m.getPosition());
			if (Math.abs(event.getX() - p.x) <= size / 2 && event.getY() <= p.y && event.getY() >= p.y - size)
				return clickMarker(m);
		}
		return false;
	}
}
