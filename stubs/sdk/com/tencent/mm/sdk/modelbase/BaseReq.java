/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Set by the app to tell its requests apart; the response carries it back. */
	public String transaction;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[transaction=" + transaction + "]";
	}
}
