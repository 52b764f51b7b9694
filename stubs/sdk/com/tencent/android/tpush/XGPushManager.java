/*
 * Stand-in for the Tencent XG push SDK's XGPushManager. Registration is recorded (account and a
 * device token) and answered on the main thread: the callback gets onSuccess(token, 0), and a
 * feedback broadcast (XGPushBaseReceiver.ACTION_FEEDBACK, TYPE_REGISTER) reaches the app's push
 * receiver. unregisterPush clears the record and sends the TYPE_UNREGISTER feedback. The
 * notification builders are kept by id. onActivityStarted returns the opened notification when
 * the activity was started from one: its intent carries the boolean extra EXTRA_CLICKED
 * ("com.tencent.android.tpush.clicked") plus the title/content/custom_content extras; the result
 * is handed out once. getAccount/getToken/getPushNotificationBuilder let a test read the record.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XGPushManager {
	public static final String EXTRA_CLICKED = "com.tencent.android.tpush.clicked";

	/** Stands for the device: tokens differ between devices (processes), not between calls. */
	private static final String deviceId = UUID.randomUUID().toString();
	private static final Map<Integer, XGBasicPushNotificationBuilder> builders = new HashMap<Integer, XGBasicPushNotificationBuilder>();
	private static String account = null;
	private static String token = null;
	private static String startedActivity = null;

	public static void registerPush(final Context context, final String account, final XGIOperateCallback callback) {
		if (context == null) {
			if (callback != null)
				callback.onFail(null, -1, "context is null");
			return;
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The token is made locally, and it stays the same for one device, app and
				// account. The XG SDK gets its token from the XG server.
				String t = tokenFor(app.getPackageName(), account);
				synchronized (XGPushManager.class) {
					XGPushManager.account = account;
					XGPushManager.token = t;
				}
				if (callback != null)
					callback.onSuccess(t, 0);
				Intent fb = feedback(app, XGPushBaseReceiver.TYPE_REGISTER);
				fb.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
				fb.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, t);
				app.sendBroadcast(fb);
			}
		});
	}

	public static void unregisterPush(Context context) {
		synchronized (XGPushManager.class) {
			account = null;
			token = null;
		}
		if (context == null)
			return;
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(feedback(app, XGPushBaseReceiver.TYPE_UNREGISTER));
			}
		});
	}

	public static void setPushNotificationBuilder(Context context, int id, XGBasicPushNotificationBuilder builder) {
		synchronized (builders) {
			if (builder == null)
				builders.remove(id);
			else
				builders.put(id, builder);
		}
	}

	/** The opened notification this activity was started from (once), else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		if (activity == null)
			return null;
		startedActivity = activity.getClass().getName();
		Intent intent = activity.getIntent();
		if (intent == null || !intent.getBooleanExtra(EXTRA_CLICKED, false))
			return null;
		intent.removeExtra(EXTRA_CLICKED);
		return new XGPushClickedResult(intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE),
				intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT),
				intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT));
	}

	public static void onActivityStoped(Activity activity) {
		if (activity != null && activity.getClass().getName().equals(startedActivity))
			startedActivity = null;
	}

	/** The account last registered, or null when not registered. */
	public static synchronized String getAccount() {
		return account;
	}

	/** The device token of the current registration, or null when not registered. */
	public static synchronized String getToken() {
		return token;
	}

	public static XGBasicPushNotificationBuilder getPushNotificationBuilder(int id) {
		synchronized (builders) {
			return builders.get(id);
		}
	}

	/** The activity class last reported started and not yet stopped, or null. */
	public static String getStartedActivity() {
		return startedActivity;
	}

	private static Intent feedback(Context app, int type) {
		Intent fb = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		fb.setPackage(app.getPackageName());
		fb.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, type);
		fb.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		return fb;
	}

	/** A 40-hex-digit token for this device, app and account. */
	private static String tokenFor(String pkg, String account) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] d = md.digest((deviceId + "|" + pkg + "|" + account).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
