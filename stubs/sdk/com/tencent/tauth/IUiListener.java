/*
 * Stand-in for the QQ Connect SDK's IUiListener: the answer to a Tencent call (sign-in, share).
 */
package com.tencent.tauth;

public interface IUiListener {
	/** response is a JSONObject; its "ret" is 0 on success. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
