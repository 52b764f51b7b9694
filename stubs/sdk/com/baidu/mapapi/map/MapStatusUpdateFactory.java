/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes map view changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	/** Moves the map's center to the point. */
	public static MapStatusUpdate newLatLng(LatLng target) {
		if (target == null)
			throw new IllegalArgumentException("target is null");
		return new MapStatusUpdate(target);
	}
}
