/*
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: the base of the app's push
 * receiver. onReceive turns a broadcast into the matching callback:
 * - action ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE") with string
 *   extras EXTRA_TITLE ("title"), EXTRA_CONTENT ("content") and EXTRA_CUSTOM_CONTENT
 *   ("custom_content") becomes onTextMessage(context, XGPushTextMessage): this is how a push is
 *   delivered (a test broadcasts such an intent);
 * - action ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK") with the int extra
 *   EXTRA_FEEDBACK_TYPE ("feedback_type") = one of the TYPE_* values and EXTRA_ERROR_CODE
 *   ("error_code", default 0) becomes onRegisterResult (extras "account", "token"),
 *   onUnregisterResult, onSetTagResult / onDeleteTagResult (extra "tag"),
 *   onNotifactionClickedResult or onNotifactionShowedResult (title/content/custom_content).
 *   XGPushManager sends the register and unregister feedback itself.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tag";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFACTION_CLICKED = 5;
	public static final int TYPE_NOTIFACTION_SHOWED = 6;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
			return;
		}
		if (!ACTION_FEEDBACK.equals(action))
			return;
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, errorCode,
					new XGPushRegisterResult(intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_NOTIFACTION_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
			break;
		case TYPE_NOTIFACTION_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
			break;
		default:
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
