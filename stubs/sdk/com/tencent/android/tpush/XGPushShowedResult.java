/*
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult: a push notification that was shown,
 * as XGPushBaseReceiver.onNotifactionShowedResult reports it.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushMessage {
	public XGPushShowedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
