/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a push notification the user
 * opened, as XGPushBaseReceiver.onNotifactionClickedResult and XGPushManager.onActivityStarted
 * report it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushMessage {
	public XGPushClickedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
