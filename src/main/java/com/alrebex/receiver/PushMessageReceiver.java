/*
 * Receives callbacks from the Tencent XG push SDK. Text messages are the ones that reach the app's
 * own handlers: when the message_push preference is on, the title is taken as the name of a public
 * static MessageProc method with one String parameter, which is invoked with the message content.
 * The other callbacks do no more than null checks and reading values from their arguments.
 */
package com.alrebex.receiver;

import android.content.Context;

import com.alrebex.activity.user.UserPreference;
import com.alrebex.util.Preference;
import com.df.global.Global;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;


public class PushMessageReceiver extends XGPushBaseReceiver {
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "通知被打开 :" + message;
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// The push preference counts as on when it was never set.
		if (context == null || message == null
				|| !Preference.getBoolPreferences(context, UserPreference.MESSAGE_PUSH, true)) {
			return;
		}
		String text = "收到消息:" + message.toString();
		String title = message.getTitle();
		try {
			// the message title names a static MessageProc method taking the content
			Method m = MessageProc.class.getMethod(title, String.class);
			// getMethod throws for an unknown or null title instead of returning null, so such
			// messages end in logErr; an exception raised inside the handler arrives wrapped in
			// InvocationTargetException and is logged the same way.
			if (m != null) {
				// A null receiver is enough because the handlers are static.
				m.invoke(null, message.getContent());
			}
		} catch (Exception e) {
			Global.logErr(e);
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		if (errorCode == 0) {
			message.getToken();
		}
	}

}
