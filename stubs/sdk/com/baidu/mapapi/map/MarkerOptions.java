/*
 * Stand-in for the Baidu map SDK's MarkerOptions: position and picture of a marker to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null)
			throw new IllegalStateException("MarkerOptions: position not set");
		if (icon == null)
			throw new IllegalStateException("MarkerOptions: icon not set");
		return new Marker(position, icon);
	}
}
