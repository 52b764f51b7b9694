package com.df.global;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in and the shared QQ Connect handle. init makes {@link #mTencent} once (ShareDialog,
 * NAnswerAdapter and ActivityTopicAnswer share through it); login signs in with the QQ app,
 * keeps the account's {@link #openid} and then runs the caller's OnLoginComplete on the UI
 * thread; getInfo reads the signed-in account's profile (nickname, gender, figureurl_qq_2) and
 * blocks, so it is called off the UI thread.
 */
public class QQ {
	/** The app's QQ Connect app id (a placeholder, as in ShareDialog.getUrl). */
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	/** The QQ Connect handle; null until init. */
	public static Tencent mTencent = null;

	/** The openid of the last QQ sign-in; null until one succeeds. */
	public static String openid = null;

	/** Runs on the UI thread once QQ sign-in succeeded and openid is set. */
	public static abstract class OnLoginComplete {
		protected abstract void doComplete();
	}

	/** Makes mTencent once; later calls keep it, so a sign-in stays valid for the shares. */
	public static synchronized void init(Context context) {
		// The application context is used when there is one, so this static handle does not hold
		// on to the Activity that first called init.
		if (mTencent == null && context != null)
			mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/**
	 * Signs in with QQ. On success openid and the session token are kept and done runs; a
	 * failure shows a toast and a cancel does nothing.
	 */
	public static void login(Activity act, final OnLoginComplete done) {
		init(act);
		if (mTencent == null) {
			Global.showToast("QQ登录失败");
			return;
		}
		mTencent.login(act, "get_simple_userinfo", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					JSONObject obj = (JSONObject) response;
					// A reply without "ret" counts as a failure (-1), as does one without an
					// openid.
					if (obj == null || obj.optInt("ret", -1) != 0 || obj.optString("openid", "").length() == 0) {
						Global.showToast("QQ登录失败");
						return;
					}
					String id = obj.getString("openid");
					mTencent.setOpenId(id);
					// getString throws when access_token or expires_in is missing. The catch then
					// reports a failure, openid keeps its old value and done does not run.
					mTencent.setAccessToken(obj.getString("access_token"), obj.getString("expires_in"));
					// openid is set only after the session token, so a non-null openid always
					// comes with a full sign-in.
					openid = id;
				} catch (Exception e) {
					Global.writeLog("QQ login reply unreadable: " + e);
					Global.showToast("QQ登录失败");
					return;
				}
				// This is outside the try, so an exception thrown by doComplete is not shown as a
				// failed sign-in.
				if (done != null)
					done.doComplete();
			}

			@Override
			public void onError(UiError e) {
				Global.showToast("QQ登录失败：" + (e == null ? "" : e.errorMessage));
			}

			@Override
			public void onCancel() {
				Global.showToast("QQ登录已取消");
			}
		});
	}

	/**
	 * The signed-in account's profile with "nickname", "gender" and "figureurl_qq_2", or null when
	 * there is no valid QQ sign-in or QQ does not answer. Blocks: call it off the UI thread.
	 */
	public static JSONObject getInfo() {
		// The field is read once, so the checks and the request use the same handle.
		Tencent t = mTencent;
		if (t == null || !t.isSessionValid())
			return null;
		try {
			JSONObject obj = t.request("user/get_simple_userinfo", null, "GET");
			// A reply without "ret" counts as no answer.
			if (obj == null || obj.optInt("ret", -1) != 0)
				return null;
			return obj;
		} catch (Exception e) {
			Global.writeLog("QQ user info failed: " + e);
			return null;
		}
	}
}
