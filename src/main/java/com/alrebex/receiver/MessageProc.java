/*
 * Static handlers for push messages, each taking the message content as one String;
 * PushMessageReceiver picks the handler by matching the message title to a method name through
 * reflection. open_topic and update post system notifications that lead to the home screen or a
 * topic. notify and inbox hand off to Noti, asking it to fetch new data and notify the user.
 */
package com.alrebex.receiver;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.data.model.TopicNotify;
import com.df.global.Global;
import com.df.global.ParseJson;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.util.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProc {
	public static void open_topic(String text) throws JSONException {
		TopicNotify tn = ParseJson.Object2T(
				TopicNotify.class,
				new JSONObject(text)
		);
		int flags = Notification.FLAG_AUTO_CANCEL;
		int defaults = 0;
		if (Preference.getBoolPreferences(Global.appContext,
				"message_voice", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		Intent inte;
		// With the home activity running, the notification opens the topic's answer screen
		// directly; otherwise it opens the home activity and leaves the parsed topic in the static
		// HomeActivity.showTopic.
		if (HomeActivity.instance != null) {
			inte = ActivityTopicAnswer.createIntent(
				HomeActivity.instance, null, tn.tid
			);
		} else {
			inte = new Intent(Global.appContext, HomeActivity.class);
			HomeActivity.showTopic = tn;
		}
		Global.notifyMsg(tn.content, "系统:", tn.content, inte,
				flags, defaults);
	}

	static public void update(String m) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = Global.appContext.getPackageManager()
					.getPackageInfo(Global.appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int verCode = packageInfo.versionCode;

		// m is parsed as a version code, and a non-numeric value throws out to the caller; for
		// example m "12" against versionCode 11 posts the notification, while "11" or lower does
		// nothing.
		if (Integer.parseInt(m) > verCode) {
			Intent notificationIntent = new Intent(Global.appContext,
					HomeActivity.class);
			HomeActivity.update_app = true;
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int flags = Notification.FLAG_AUTO_CANCEL;
			int defaults = 0;
			// Unlike open_topic, sound is added without checking the message_voice preference.
			defaults |= Notification.DEFAULT_SOUND;
			Global.notifyMsg("发现新版本", "发现新版本",
					"程序有新版本，点此更新", notificationIntent, flags,
					defaults);
		}
	}

	/**
	 * The content is ignored; true asks Noti to surface the new items to the user.
	 */
	static public void notify(String w) throws Exception {
		Noti.updateNoti(true);
	}

	static public void inbox(String m) throws Exception {
		Noti.updateInbox(true);
	}
}
