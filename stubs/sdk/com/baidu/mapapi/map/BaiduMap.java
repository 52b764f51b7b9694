/*
 * Stand-in for the Baidu map SDK's BaiduMap: the map state behind a MapView. It keeps the
 * overlays added to it (markers), the center, and the "my position" data; MapView draws them and
 * sends marker taps to the marker-click listener. Only the members the app calls, plus the
 * getters a test reads, are here.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		/** Returns true when the tap was handled. */
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled = false;
	private MyLocationData myLocationData;
	/** The map opens on Beijing until it is moved. */
	private LatLng center = new LatLng(39.915, 116.404);

	BaiduMap(MapView view) {
		this.view = view;
	}

	void changed() {
		view.invalidate();
	}

	/** Puts the overlay the options describe on the map and returns it (a Marker for MarkerOptions). */
	public Overlay addOverlay(OverlayOptions options) {
		if (options == null)
			throw new IllegalArgumentException("options is null");
		Overlay o = options.newOverlay();
		o.map = this;
		overlays.add(o);
		changed();
		return o;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay o : overlays)
			o.map = null;
		overlays.clear();
		changed();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		changed();
	}

	/** Shows the "my position" dot; it is drawn only while my-location is enabled. */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		changed();
	}

	/** Moves the map's center (at once: the stand-in does not animate). */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null)
			return;
		center = update.target;
		changed();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : overlays)
			if (o instanceof Marker)
				list.add((Marker) o);
		return Collections.unmodifiableList(list);
	}

	public LatLng getCenter() {
		return center;
	}

	/** The "my position" data last set, or null. */
	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** A tap on the marker: goes to the marker-click listener; false when none or it declined. */
	boolean clickMarker(Marker marker) {
		if (marker == null || marker.map != this || markerClickListener == null)
			return false;
		return markerClickListener.onMarkerClick(marker);
	}
}
