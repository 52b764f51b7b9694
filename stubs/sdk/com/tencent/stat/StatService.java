/*
 * Stand-in for Tencent's MTA analytics StatService: page and event statistics. Nothing is
 * collected or sent; each call does nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
	}
}
