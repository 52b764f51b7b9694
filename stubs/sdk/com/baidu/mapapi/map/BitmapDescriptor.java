/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker, kept as the app
 * resource id it was made from (MapView draws it).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource this descriptor shows. */
	public int getResourceId() {
		return resourceId;
	}
}
