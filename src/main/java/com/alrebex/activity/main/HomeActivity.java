/*
 * Hosts the app's main screen as a TabHost of five tab activities, with custom tab buttons whose
 * selected states are kept in step with the current tab. The running instance is kept in a static
 * field, so other code can switch to the user tab or show and hide the tab bar. The static pending
 * fields update_app, startNoti, startInbox and showTopic are each consumed on the next resume and
 * then reset. On create it builds the tabs, installs two push notification styles, registers the
 * device for push under the user id and starts Loca.
 */
package com.alrebex.activity.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.data.model.Ele;
import com.data.model.Grade;
import com.data.model.IDataRes;
import com.data.model.InboxDialog;
import com.data.model.Loca;
import com.data.model.Notify;
import com.data.model.TopicNotify;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActUser;
import com.tellarix.xueba.ActivityCourse;
import com.tellarix.xueba.ActivityTeach;
import com.tellarix.xueba.R;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushReceiver;
import com.view.model.Item_Inbox;
import com.view.model.Item_Notify;
import com.jalvero.Bcoslx;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.activity.group.Activity_Group;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.activity.question.QuestionActivity;
import com.alrebex.dialog.DialogInput;
import com.alrebex.receiver.PushMessageReceiver;

/**
 * 首页
 *
 */
public class HomeActivity extends ActivityGroup {

	/**
	 * Assigned in initGroupControl; public and static so code outside this activity can reach it.
	 */
	public static ImageView messageNew = null;// 消息未读
	public static boolean update_app = false;
	/**
	 * Set in onStart and cleared in onDestroy; the static helpers do nothing while it is null.
	 */
	public static HomeActivity instance = null;
	/**
	 * Pending items to open on the next onResume; each is set to null once opened, so it opens
	 * only once.
	 */
	public static Notify startNoti = null;
	public static InboxDialog startInbox = null;
	public static TopicNotify showTopic = null;
	private TabHost tabHost = null;
	private View question = null;
	private View circle = null;
	private View user = null;

	@XMLid(R.id.tab_course)
	LinearLayout tab_course = null;
	@XMLid(R.id.tab_teach)
	LinearLayout tab_teach = null;
	@XMLid(R.id.mainTab)
	View mainTab = null;
	

	/**
	 * Each tab button selects its tab by tag and marks only itself as selected among the five
	 * buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tab_questionR:
					tabHost.setCurrentTabByTag("question");
					question.setSelected(true);
					circle.setSelected(false);
					user.setSelected(false);
					tab_teach.setSelected(false);
					tab_course.setSelected(false);
					break;
				case R.id.tab_circleR:
					tabHost.setCurrentTabByTag("circle");
					question.setSelected(false);
					circle.setSelected(true);
					user.setSelected(false);
					tab_teach.setSelected(false);
					tab_course.setSelected(false);
					break;
				case R.id.tab_userR:
					tabHost.setCurrentTabByTag("user");
					question.setSelected(false);
					circle.setSelected(false);
					user.setSelected(true);
					tab_teach.setSelected(false);
					tab_course.setSelected(false);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onPause() {
		// A transition stored in AnimCommon is applied only when both ids are set, then cleared so
		// it is used once.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}

		super.onPause();
	}
	
	public static void mainTabShow()
	{
		if(instance!=null)
			instance.mainTab.setVisibility(View.VISIBLE);
	}
	
	public static void mainTabGone()
	{
		if(instance!=null)
			instance.mainTab.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Grade.get();// 同步年级
		// Prompts once: the flag is reset right after the dialog is shown, and confirming starts
		// Ele.updateApp.
		if (update_app) {
			String updateMessage = getResources().getString(R.string.update_program);
			final DialogInput di = new DialogInput(this);
			di.show(updateMessage, null,null,new Sys.OnClickListener() {
				@Override
				public void run(View vi) throws Exception {
					di.close();
					Ele.updateApp(HomeActivity.this);
				}
			});
			update_app = false;
		}
		if (startNoti != null) {
			Intent notiInte = Item_Notify.getNotifyIntent(this, startNoti);
			// Copied to a final local because the callback runs later, in the started activity,
			// after startNoti has been set to null below.
			final Notify sn = startNoti;
			Sys.addIntentPara(notiInte, new Ifunc1<Activity>() {
				@Override
				public void run(Activity a) {
					// Marks the notification read for the current user; the reply is ignored.
					Notify.read(Var.user.uid, sn, new IDataRes() {

						@Override
						public void run(String data, String msg, int state) {
						}
					});
				}
			});

			startActivity(notiInte);
			startNoti = null;
		}
		if (startInbox != null) {
			startActivity(Item_Inbox.getInboxIntent(this, startInbox));
			startInbox = null;
		}
		if (showTopic != null) {
			ActivityTopicAnswer.create(this, null, showTopic.tid);
			showTopic = null;
		}
	}

	protected void onStart() {
		super.onStart();
		instance = this;
		MessageActivity.showUnread();

		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent != null) {
				customContent.length();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the static helpers stop acting on a destroyed activity.
		instance = null;
	}

	protected void onStop() {
		super.onStop();
		// Pairs with XGPushManager.onActivityStarted in onStart.
		XGPushManager.onActivityStoped(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homework);// 创建 View对象，并签入 layout
		this.initGroupControl(); // 选项卡管理者的事件处理

		initNotificationBuilder(this);    //添加通知栏创建事件
		regXinGe(this);
		
        Loca.start();
	}

	/**
	 * Turns on both push receivers, then registers for push with the uid as the account; a uid
	 * below 10 gets a leading zero, so 7 becomes "07" while 42 stays "42". A registration failure
	 * is only written to the log.
	 */
	public static void regXinGe(Activity act) {
		enableComponentIfNeeded(act, XGPushReceiver.class.getName());
		enableComponentIfNeeded(act, PushMessageReceiver.class.getName());
		// 注册账号到推信鸽
		String uid = Var.user.uid + "";
		if (Var.user.uid < 10)
			uid = "0" + uid;
		XGPushManager.registerPush(act.getApplicationContext(), uid, new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Global.writeLog("XinGe register failed\uff01" + errCode + msg);
					}
				});
		
		Bcoslx.initGoogleContext(act, "YOUR_APP_KEY");//替换为应用的appkey
		Bcoslx.setCurrentUserID(Var.user.uid + "");//替换为当前用户的userid
	}

	/**
	 * Any state other than enabled, including the manifest default, is switched to enabled;
	 * DONT_KILL_APP keeps the running process alive during the change.
	 */
	private static void enableComponentIfNeeded(Context context, String componentName) {

		PackageManager pmManager = context.getPackageManager();
		if (pmManager != null) {
			ComponentName cnComponentName = new ComponentName(context.getPackageName(), componentName);
			int status = pmManager.getComponentEnabledSetting(cnComponentName);
			if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				pmManager.setComponentEnabledSetting(cnComponentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
			}
		}
	}

	/**
	 * Order matters here: initTabs needs tabHost, and tab_teach and tab_course are filled by
	 * Sys.initView from their XMLid annotations, so their listeners are attached only after it.
	 */
	private void initGroupControl() {

		messageNew = (ImageView) findViewById(R.id.tab_message_new);

		MessageActivity.showUnread();
		tabHost = (TabHost) findViewById(R.id.tabhost);
		this.initTabs();

		question = findViewById(R.id.tab_questionR);
		circle = findViewById(R.id.tab_circleR);
		user = findViewById(R.id.tab_userR);

		question.setOnClickListener(listener);
		circle.setOnClickListener(listener);
		user.setOnClickListener(listener);
		
		Sys.initView(this, this);
		
		tab_teach.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				tabHost.setCurrentTabByTag("teach");
				question.setSelected(false);
				circle.setSelected(false);
				user.setSelected(false);
				tab_teach.setSelected(true);
				tab_course.setSelected(false);
			}
		});
		
		tab_course.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				tabHost.setCurrentTabByTag("course");
				question.setSelected(false);
				circle.setSelected(false);
				user.setSelected(false);
				tab_teach.setSelected(false);
				tab_course.setSelected(true);
			}
		});
		
		// Matches setCurrentTab(0) in initTabs, which shows the question tab.
		question.setSelected(true);
	}

	/**
	 * Calling setup with the local activity manager is needed for tabs whose content is an Intent;
	 * the tags given here are the ones setCurrentTabByTag uses.
	 */
	private void initTabs() {
		tabHost.setup(this.getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("question")
					   .setIndicator("", null)
				       .setContent(new Intent(this, QuestionActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("course")
					   .setIndicator("", null)
				       .setContent(new Intent(this, ActivityCourse.class)));
		tabHost.addTab(tabHost.newTabSpec("circle")
				.setIndicator("", null)
				.setContent(new Intent(this, Activity_Group.class)));
		tabHost.addTab(tabHost.newTabSpec("teach")
				.setIndicator("", null)
				.setContent(new Intent(this, ActivityTeach.class)));
		tabHost.addTab(tabHost.newTabSpec("user")
				.setIndicator("", null)
				.setContent(new Intent(this, ActUser.class)));
		// Index 0 is the question tab, the first one added.
		tabHost.setCurrentTab(0);
	}

	/**
	 * Makes the same selection as a tap on the user tab button, callable from anywhere while an
	 * instance exists.
	 */
	public static void selectUser() {
		if (instance != null) {
			instance.tabHost.setCurrentTabByTag("user");
			instance.question.setSelected(false);
			instance.circle.setSelected(false);
			instance.user.setSelected(true);
			instance.tab_teach.setSelected(false);
			instance.tab_course.setSelected(false);
		}
	}
	
	/**
	 * Registers two notification styles with the push library under builder ids 2 and 5, both with
	 * the homework icon and FLAG_NO_CLEAR, so clearing all notifications leaves them in place.
	 */
	private void initNotificationBuilder(Context context)
	{
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		// First style: the alarm ringtone currently set on the device, and the default vibration.
		build.setIcon(R.drawable.homework)
		.setSound(RingtoneManager.getActualDefaultRingtoneUri(
				getApplicationContext(), RingtoneManager.TYPE_ALARM))
		.setDefaults(Notification.DEFAULT_VIBRATE)
		.setFlags(Notification.FLAG_NO_CLEAR);
		
        
		XGPushManager.setPushNotificationBuilder(this, 2, build);
		
		build = new XGBasicPushNotificationBuilder();
		// Second style: the alarm sound from getDefaultUri instead of the device's set ringtone,
		// and a vibrate pattern of alternating one-second pauses and pulses, starting with a
		// pause.
		build.setIcon(R.drawable.homework)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setFlags(Notification.FLAG_NO_CLEAR);
				
		XGPushManager.setPushNotificationBuilder(this, 5, build);
	}
	
}
