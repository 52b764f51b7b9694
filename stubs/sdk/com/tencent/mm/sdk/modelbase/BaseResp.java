/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, handed to the app's
 * IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		/**
		 * Only ERR_OK is defined here. The WeChat SDK also names failure codes, such as
		 * ERR_USER_CANCEL.
		 */
		int ERR_OK = 0;
	}

	/** ErrCode.ERR_OK on success, another (negative) code otherwise. */
	public int errCode;
	public String errStr;
	/** The transaction of the request this answers. */
	public String transaction;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[errCode=" + errCode + ", transaction=" + transaction + "]";
	}
}
