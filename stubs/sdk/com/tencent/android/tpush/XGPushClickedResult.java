/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a push notification the user
 * opened, as XGPushBaseReceiver.onNotifactionClickedResult and XGPushManager.onActivityStarted
 * report it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String title;
	private final String content;
	private final String customContent;

	public XGPushClickedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
