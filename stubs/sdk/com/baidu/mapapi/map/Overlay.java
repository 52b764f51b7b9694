/*
 * Stand-in for the Baidu map SDK's Overlay: something BaiduMap.addOverlay put on the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	/** Redraws the map this overlay is on, after a change. */
	void changed() {
		if (map != null)
			map.changed();
	}
}
