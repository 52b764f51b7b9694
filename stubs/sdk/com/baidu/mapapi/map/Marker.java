/*
 * Stand-in for the Baidu map SDK's Marker: a point on the map with a picture and a title. The
 * getters let a test read what the app put on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private BitmapDescriptor icon;
	private String title;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon == null)
			throw new IllegalArgumentException("marker icon is null");
		this.icon = icon;
		changed();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
