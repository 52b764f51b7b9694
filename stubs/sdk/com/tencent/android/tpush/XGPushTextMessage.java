/*
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pushed message (title, content,
 * custom content) as XGPushBaseReceiver hands it to onTextMessage.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage extends XGPushMessage {
	public XGPushTextMessage(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
