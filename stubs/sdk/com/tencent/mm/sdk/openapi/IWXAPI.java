/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's line to WeChat. Made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	/** Sends the request to WeChat; false when it cannot be sent. */
	boolean sendReq(BaseReq req);

	/** Hands a WeChat answer carried by the intent to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
