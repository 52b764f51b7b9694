/*
 * Stand-in for the QQ Connect SDK's UiError: why a Tencent call failed.
 */
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError[" + errorCode + ", " + errorMessage + (errorDetail != null ? ", " + errorDetail : "") + "]";
	}
}
