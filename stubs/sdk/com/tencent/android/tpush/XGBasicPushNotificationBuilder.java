/*
 * Stand-in for the Tencent XG push SDK's XGBasicPushNotificationBuilder: the look of the status-
 * bar notifications of one style (icon, sound, defaults, flags, vibration). It keeps what is set
 * on it; the getters let a test read it back.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGBasicPushNotificationBuilder {
	private int icon;
	private Uri sound;
	private int defaults;
	private int flags;
	private long[] vibrate;

	public XGBasicPushNotificationBuilder setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public XGBasicPushNotificationBuilder setVibrate(long[] vibrate) {
		this.vibrate = vibrate == null ? null : vibrate.clone();
		return this;
	}

	public int getIcon() {
		return icon;
	}

	public Uri getSound() {
		return sound;
	}

	public int getDefaults() {
		return defaults;
	}

	public int getFlags() {
		return flags;
	}

	public long[] getVibrate() {
		return vibrate == null ? null : vibrate.clone();
	}
}
