/*
 * Stand-in for the QQ Connect SDK's Tencent: QQ sign-in and sharing, answered as the QQ app on
 * this device would. The QQ account signed in on the "device" comes from system properties:
 *   xueba.qq.openid    the account's openid (no account when unset or empty)
 *   xueba.qq.nickname  its nickname (default "QQ用户")
 *   xueba.qq.gender    "男" or "女" (default "男")
 *   xueba.qq.figureurl its avatar URL (default "", no avatar)
 *   xueba.qq.share.ret the "ret" the QQ app answers a share with (default 0, shared)
 * login answers onComplete({"ret":0, "openid", "access_token", "expires_in"}) on the main
 * thread, or onError when no account is signed in. request("user/get_simple_userinfo", ...)
 * answers the profile synchronously once signed in. shareToQQ/shareToQzone check the request
 * (req_type 1 with a title and an http(s) targetUrl), record it with the sharing account
 * (getShares() lets a test read it) and answer onComplete({"ret":...}) on the main thread;
 * a bad request or no account gives onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
	public static final String PROP_OPENID = "xueba.qq.openid";
	public static final String PROP_NICKNAME = "xueba.qq.nickname";
	public static final String PROP_GENDER = "xueba.qq.gender";
	public static final String PROP_FIGUREURL = "xueba.qq.figureurl";
	public static final String PROP_SHARE_RET = "xueba.qq.share.ret";

	public static final String SHARE_QQ = "qq";
	public static final String SHARE_QZONE = "qzone";

	/** A sign-in holds for 90 days. */
	static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

	/** One share request the QQ app took. */
	public static class Share {
		/** SHARE_QQ or SHARE_QZONE. */
		public final String target;
		/** The account that shared. */
		public final String openid;
		/** A copy of the parameters the app passed. */
		public final Bundle params;

		Share(String target, String openid, Bundle params) {
			this.target = target;
			this.openid = openid;
			this.params = params;
		}

		@Override
		public String toString() {
			return "Share[" + target + ", " + openid + ", " + params + "]";
		}
	}

	private static final List<Share> shares = new ArrayList<Share>();

	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		if (appId == null || appId.length() == 0 || context == null)
			return null;
		return new Tencent();
	}

	/** The share requests the QQ app took, oldest first. */
	public static List<Share> getShares() {
		synchronized (shares) {
			return new ArrayList<Share>(shares);
		}
	}

	public static void clearShares() {
		synchronized (shares) {
			shares.clear();
		}
	}

	/** The account signed in on the device, or null. */
	private static String deviceOpenId() {
		String id = System.getProperty(PROP_OPENID);
		return id == null || id.trim().length() == 0 ? null : id.trim();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void error(final IUiListener listener, final int code, final String msg) {
		if (listener == null)
			return;
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(code, msg, null));
			}
		});
	}

	/** Signs in with the device's QQ account; the answer goes to the listener. Returns 0. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String id = deviceOpenId();
		if (activity == null) {
			error(listener, -1, "没有可用的界面");
			return 0;
		}
		if (id == null) {
			error(listener, -1, "QQ未登录账号");
			return 0;
		}
		final String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		onMain(new Runnable() {
			@Override
			public void run() {
				JSONObject o = new JSONObject();
				try {
					o.put("ret", 0);
					o.put("openid", id);
					o.put("access_token", token);
					o.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				if (listener != null)
					listener.onComplete(o);
			}
		});
		return 0;
	}

	public synchronized void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public synchronized boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public synchronized String getOpenId() {
		return openId;
	}

	public synchronized void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn is in seconds from now. */
	public synchronized void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		long secs;
		try {
			secs = Long.parseLong(expiresIn);
		} catch (RuntimeException e) {
			secs = 0;
		}
		expiresAt = System.currentTimeMillis() + secs * 1000;
	}

	/**
	 * A QQ open-API call, answered synchronously (call it off the main thread). Only
	 * "user/get_simple_userinfo" is served: ret 0 with nickname, gender and figureurl_qq_2; ret -1
	 * when not signed in (or the device account changed), ret -2 for any other path.
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) throws JSONException {
		// This stub ignores params and httpMethod. The QQ SDK sends both with its HTTP call to the
		// open API.
		JSONObject o = new JSONObject();
		String id = deviceOpenId();
		if (!isSessionValid() || id == null || !id.equals(getOpenId())) {
			o.put("ret", -1);
			o.put("msg", "未登录");
			return o;
		}
		if (!"user/get_simple_userinfo".equals(graphPath)) {
			o.put("ret", -2);
			o.put("msg", "不支持的接口: " + graphPath);
			return o;
		}
		String nickname = System.getProperty(PROP_NICKNAME, "QQ用户");
		String gender = System.getProperty(PROP_GENDER, "男");
		String figure = System.getProperty(PROP_FIGUREURL, "");
		o.put("ret", 0);
		o.put("msg", "");
		o.put("nickname", nickname);
		o.put("gender", gender);
		o.put("figureurl_qq_2", figure);
		return o;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(SHARE_QQ, activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(SHARE_QZONE, activity, params, listener);
	}

	private void share(String target, Activity activity, Bundle params, final IUiListener listener) {
		String id = deviceOpenId();
		if (activity == null) {
			error(listener, -1, "没有可用的界面");
			return;
		}
		if (id == null) {
			error(listener, -1, "QQ未登录账号");
			return;
		}
		if (params == null || params.getInt("req_type", 0) != 1) {
			error(listener, -6, "不支持的分享类型");
			return;
		}
		String title = params.getString("title");
		String url = params.getString("targetUrl");
		if (title == null || title.length() == 0) {
			error(listener, -6, "分享缺少标题");
			return;
		}
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			error(listener, -6, "分享链接无效");
			return;
		}
		synchronized (shares) {
			shares.add(new Share(target, id, new Bundle(params)));
		}
		int ret = 0;
		String prop = System.getProperty(PROP_SHARE_RET);
		if (prop != null && prop.trim().length() > 0) {
			try {
				ret = Integer.parseInt(prop.trim());
			} catch (NumberFormatException e) {
				ret = 0;
			}
		}
		final JSONObject o = new JSONObject();
		try {
			o.put("ret", ret);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(o);
			}
		});
	}
}
