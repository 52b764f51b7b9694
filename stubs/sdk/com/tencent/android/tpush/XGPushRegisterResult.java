/*
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the outcome of a registration, as
 * XGPushBaseReceiver.onRegisterResult reports it.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String account;
	private final String token;

	public XGPushRegisterResult(String account, String token) {
		this.account = account;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	/** The device token the registration got. */
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [account=" + account + ", token=" + token + "]";
	}
}
