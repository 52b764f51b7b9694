package com.tellarix.xueba.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen size of an activity's display, used to size the date wheels' text. */
public class ScreenInfo {
	final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** Screen height in pixels. */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
