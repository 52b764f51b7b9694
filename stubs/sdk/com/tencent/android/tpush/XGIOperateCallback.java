/*
 * Stand-in for the Tencent XG push SDK's XGIOperateCallback: the answer to a push operation such
 * as XGPushManager.registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	/** data is the device token for a registration; flag is 0. */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
