package com.alrebex.activity.main;

/**
 * The enter/exit animation pair for the next screen change. A tab inside HomeActivity's
 * ActivityGroup sets it before starting a screen; HomeActivity.onPause applies it and clears it.
 */
public class AnimCommon {
	/**
	 * 0 in both means no animation is set; clear() returns both to it.
	 */
	public static int in = 0;
	public static int out = 0;

	public static void set(int enterAnim, int exitAnim) {
		in = enterAnim;
		out = exitAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
