/*
 * Stand-in for the Baidu location SDK's LocationClient: a device stand-in. While started it
 * reports the position that the system property "xueba.location" gives ("lat,lng", decimal
 * degrees), with the province from "xueba.location.province" when the option asks for the
 * address. Fixes reach the registered listeners on the main thread: one posted right after
 * start(), then one every scan span (when it is 1000 ms or more) until stop(). Without a usable
 * "xueba.location" there is no fix: the listeners are not called at all (the app treats a
 * missing fix as Loca.myPos == null; it reads no error code) and that start() ends, the next
 * start() looks again. The properties are read at each fix, so a test can move the device.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PROP_LOCATION = "xueba.location";
	public static final String PROP_PROVINCE = "xueba.location.province";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation fix = readFix();
			// The Baidu SDK still calls its listeners when locating fails, giving an error code in
			// the BDLocation; this stub calls none.
			if (fix == null) {
				// No fix: this start ends here (a later start() looks again), so an unset
				// position never leaves a scan running on the main looper.
				started = false;
				return;
			}
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
				if (!started)
					break;
			}
			if (started && option.scanSpan >= 1000)
				main().postDelayed(this, option.scanSpan);
		}
	};

	/** The stand-in needs no context beyond this check: the position comes from the settings. */
	public LocationClient(Context context) {
		if (context == null)
			throw new IllegalArgumentException("LocationClient needs a Context");
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/** Starts locating; the first fix (if any) is posted to the main thread at once. */
	public void start() {
		main().removeCallbacks(scan);
		started = true;
		main().post(scan);
	}

	public void stop() {
		started = false;
		main().removeCallbacks(scan);
	}

	private Handler handler = null;

	/** The main-thread handler (made again if the main looper was replaced, as between tests). */
	private Handler main() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	/** The fix the settings give now, or null when there is none. */
	private BDLocation readFix() {
		String pos = System.getProperty(PROP_LOCATION);
		if (pos == null)
			return null;
		String[] parts = pos.split(",");
		if (parts.length < 2)
			return null;
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (Double.isNaN(lat) || Double.isNaN(lng) || lat < -90 || lat > 90 || lng < -180 || lng > 180)
			return null;
		String province = null;
		if (option.needAddress) {
			province = System.getProperty(PROP_PROVINCE);
			if (province != null && province.trim().length() == 0)
				province = null;
		}
		return new BDLocation(lat, lng, 0f, 0f, province);
	}
}
