/*
 * Stand-in for the Baidu map SDK's SDKInitializer: the start-up call the map needs before a
 * MapView can be made. It records the application context; MapView checks that it was called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext = null;

	public static void initialize(Context context) {
		if (context == null)
			throw new IllegalArgumentException("SDKInitializer.initialize needs a Context");
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Used by MapView: true once initialize has run in this process. */
	public static boolean isInitialized() {
		return appContext != null;
	}
}
