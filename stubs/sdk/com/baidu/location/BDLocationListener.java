/*
 * Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient hands
 * each position fix to. Only the member the app calls is here.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread with each fix; never called when there is no fix. */
	void onReceiveLocation(BDLocation location);
}
