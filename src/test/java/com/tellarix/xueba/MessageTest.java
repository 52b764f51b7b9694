package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.message.ChatActivity;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.activity.user.UserNoticeActivity;
import com.alrebex.activity.user.UserSettingActivity;
import com.alrebex.util.Preference;
import com.data.db.DbFieldStr;
import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.data.model.Inbox;
import com.data.model.Notify;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.server.Store;
import com.tellarix.server.StubServer;

/** Messages, notifications and push (M1-M5, N1-N3). */
public class MessageTest extends Harness {
	/**
	 * Keyed by identity, so each Push object is delivered once across calls and tests, whatever
	 * its equals does.
	 */
	static final Set<Object> delivered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/** The app keeps its first Application in Global.appContext; each test has a new one. */
	@Before
	public void currentApp() {
		// Harness.endProcess clears it after each test; this sets it again before the next one.
		Global.appContext = RuntimeEnvironment.getApplication();
	}

	/** loginAs, and the local database reopened for the new user, as LoginActivity.login does. */
	static StubServer.User login(String name) {
		StubServer.User u = loginAs(name);
		Var.db = null;
		return u;
	}

	/** Signs in as an existing server user, as LoginActivity.login does. */
	static void as(StubServer.User u) {
		com.data.model.UserInfo info = new com.data.model.UserInfo();
		info.uid = u.uid;
		info.user_name = u.user_name;
		info.salt = u.salt;
		Var.user = info;
		Var.writeUser();
		// The next use opens the database with this user's tables, so the other user's local rows
		// are not seen.
		Var.db = null;
	}

	static StubServer.User user(String p) {
		return server.addUser(name(p), "secret1");
	}

	static void send(StubServer.User from, StubServer.User to, String text) {
		post(from, "inbox/api/send/", "recipient", "" + to.uid, "message", text);
	}

	/** Home, the mine tab, "消息". */
	static MessageActivity openMessages() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_userR);
		Activity user = tab(home);
		click(user, R.id.viewMessage);
		MessageActivity act = next(user, MessageActivity.class);
		// Waits for the lists' server loads to finish before the test reads them.
		settle();
		return act;
	}

	static ListView page(MessageActivity act, int i) {
		ViewGroup pages = (ViewGroup) act.findViewById(R.id.message_viewpage);
		((ViewGroup) act.findViewById(R.id.radioGroupType)).getChildAt(i).performClick();
		settle();
		// Page i is taken as the pager's child i.
		return (ListView) pages.getChildAt(i);
	}

	static int rows(ListView l) {
		// Counts data rows only, without header or footer; 0 while no adapter is set.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static View row(ListView l, int i) {
		// Builds a new row view on each call, so it shows the adapter's current data, not a stale
		// view.
		return l.getAdapter().getView(i, null, l);
	}

	static void clickRow(ListView l, int i) {
		// Position and id are both passed as i.
		l.performItemClick(row(l, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers the pushes the server sent to uid, as XG would: a broadcast reaching the app's receiver. */
	static void deliver(long uid) {
		for (Store.Push p : server.pushes)
			if (p.uid == uid && delivered.add(p))
				push(p.title, p.content);
		settle();
	}

	static void push(String title, String content) {
		Intent i = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
		// An empty custom_content, so each push carries only title and content.
		i.putExtra("title", title).putExtra("content", content).putExtra("custom_content", "");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NotificationManager nm() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The status-bar notice shown last (the app always uses id 0), or null. */
	static Notification notice() {
		List<Notification> all = shadowOf(nm()).getAllNotifications();
		// The last notification in the list, as the app posts them all under one id.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	static String title(Notification n) {
		// "" + turns a missing title into "null" rather than a NullPointerException.
		return "" + n.extras.getCharSequence(Notification.EXTRA_TITLE);
	}

	static List<String> chat(ChatActivity chat) {
		ListView l = (ListView) chat.findViewById(R.id.chat_listview);
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < rows(l); i++)
			out.add(((Inbox) l.getAdapter().getItem(i)).message);
		return out;
	}

	/** A drag down on the chat list, as a finger pulls for older messages. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Press at y 10, move to 60, then to 1500: a pull of 1490 px downward at a fixed x of 50.
		float[] ys = { 10, 60, 1500 };
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void m1MessageCentreListsConversationsAndNotificationsWithUnreadMarks() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		send(other, me, "你好");
		post(other, "follow/api/follow/", "friend_uid", "" + me.uid);
		MessageActivity act = openMessages();
		ListView inbox = page(act, 0);
		assertEquals(1, rows(inbox));
		View r = row(inbox, 0);
		assertEquals(other.user_name, ((TextView) r.findViewById(R.id.message_private_name)).getText().toString());
		assertEquals("你好", ((TextView) r.findViewById(R.id.message_private_totalnumber)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.message_private_new).getVisibility());
		assertEquals("1", ((TextView) r.findViewById(R.id.message_private_new)).getText().toString());
		send(other, me, "在吗");
		deliver(me.uid);
		// The second message raises the unread count of the same row to 2.
		assertEquals("2", ((TextView) row(inbox, 0).findViewById(R.id.message_private_new)).getText().toString());
		// Both unread messages are in the one conversation.
		assertEquals(2, Inbox.countUnread());
		ListView notes = page(act, 1);
		assertEquals(1, rows(notes));
		assertTrue(((TextView) row(notes, 0).findViewById(R.id.message_notice_content)).getText().toString()
				.contains("关注了你"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.red_dot_inbox).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.red_dot_notify).getVisibility());
		assertEquals(View.VISIBLE, HomeActivity.messageNew.getVisibility());
		// a kaomoji's backslash comes back from the local store as it was sent
		send(other, me, "\\(^o^)/");
		deliver(me.uid);
		assertEquals("\\(^o^)/", ((TextView) row(inbox, 0).findViewById(R.id.message_private_totalnumber)).getText().toString());
	}

	/** A row of the local store: a column named by @DbFieldStr, a float, a flag and a text left unset. */
	public static class Kept {
		@DbPrimary
		public long id;
		@DbFieldStr("body")
		public String text = "";
		public float score;
		public boolean read;
		public String note = "";
	}

	@Test
	public void theLocalStoreReadsBackEachFieldAsWritten() throws Exception {
		Var.getDb().createTable("kept", Kept.class, true);
		DbModel<Kept> m = new DbModel<Kept>("kept", new TableInfo<Kept>(Kept.class), Var.getDb());
		Kept k = new Kept();
		k.id = 1;
		k.text = "你好";
		k.score = 4.5f;
		k.read = true;
		// A null field must read back as null, not as its "" default.
		k.note = null;
		m.insert(k);
		Kept back = m.getById(1);
		assertNotNull(back);
		assertEquals("你好", back.text);
		// Delta 0 asks for exact equality; 4.5 is exact in a float.
		assertEquals(4.5f, back.score, 0);
		assertTrue(back.read);
		assertNull(back.note);
		k.text = "再见";
		m.update(k);
		// The query uses the column name from @DbFieldStr, "body", not the field name text.
		assertEquals(1, m.andEqual("body", "再见").count());
	}

	@Test
	public void m2ChatPagesInEarlierMessagesSendsAndAppendsIncoming() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		// 25 messages, more than one page: the chat first shows the last 20 (6 to 25), and the
		// pull loads 1 to 5 ahead of them.
		for (int i = 1; i <= 25; i++)
			send(other, me, "第" + i + "条");
		MessageActivity act = openMessages();
		clickRow(page(act, 0), 0);
		ChatActivity chat = next(act, ChatActivity.class);
		settle();
		List<String> shown = chat(chat);
		assertEquals(20, shown.size());
		assertEquals("第6条", shown.get(0));
		assertEquals("第25条", shown.get(19));
		pull(chat.findViewById(R.id.chat_list_pull));
		settle();
		shown = chat(chat);
		assertEquals(25, shown.size());
		assertEquals("第1条", shown.get(0));
		assertEquals("第5条", shown.get(4));

		type(chat, R.id.chat_edit_content, "收到了");
		click(chat, R.id.chat_send_message);
		// The send runs on the app's threads, so the test polls instead of checking once.
		assertTrue(waitFor(() -> chat(chat).contains("收到了")));
		Store.Message last = null;
		// The last message in the map's iteration order, taken as the newest.
		for (Store.Message m : server.messages.values())
			last = m;
		assertEquals("收到了", last.message);
		assertEquals(me.uid, last.uid);

		send(other, me, "再聊");
		deliver(me.uid);
		assertTrue(waitFor(() -> chat(chat).contains("再聊")));
	}

	@Test
	public void m3PrivateMessageFromAProfileReachesBothConversations() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		ActivityPeople people = start(ActivityPeople.class, ActivityPeople.createIntent(RuntimeEnvironment.getApplication(), other.uid));
		settle();
		click(people, R.id.buttonInbox);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText1)).setText("你好,请教个问题");
		d.findViewById(R.id.btnOk).performClick();
		settle();
		boolean found = false;
		for (Store.Message m : server.messages.values())
			found |= m.uid == me.uid && m.message.equals("你好,请教个问题");
		assertTrue(found);
		// The local row is written by the app's thread after the send.
		assertTrue(waitFor(() -> Inbox.m().count() == 1));
		assertEquals(1, rows(page(openMessages(), 0)));
		// Switches the local user to the recipient, so the reopened message centre shows their
		// side.
		as(other);
		ListView theirs = page(openMessages(), 0);
		assertEquals(1, rows(theirs));
		assertEquals("你好,请教个问题", ((TextView) row(theirs, 0).findViewById(R.id.message_private_totalnumber)).getText().toString());
	}

	@Test
	public void m4DeleteOneConversation() {
		StubServer.User a = user("甲"), b = user("乙");
		StubServer.User me = login(name("我"));
		send(a, me, "甲说");
		send(b, me, "乙说");
		MessageActivity act = openMessages();
		ListView inbox = page(act, 0);
		assertEquals(2, rows(inbox));
		View r = row(inbox, 0);
		// Calls the long-click listener directly, for row 0.
		inbox.getOnItemLongClickListener().onItemLongClick(inbox, r, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_delete_left).performClick();
		settle();
		assertEquals(1, rows(inbox));
		int visible = 0;
		for (Store.Dialog x : server.dialogs.values())
			if ((x.sender_uid == me.uid || x.recipient_uid == me.uid) && x.clearedUpTo.get(me.uid) == null)
				visible++;
		assertEquals(1, visible);
	}

	@Test
	public void m5ClearAllConversationsAndAllNotifications() {
		StubServer.User a = user("甲"), b = user("乙");
		StubServer.User me = login(name("我"));
		send(a, me, "甲说");
		send(b, me, "乙说");
		post(a, "follow/api/follow/", "friend_uid", "" + me.uid);
		MessageActivity act = openMessages();
		ListView inbox = page(act, 0);
		assertEquals(2, rows(inbox));
		click(act, R.id.message_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		settle();
		assertEquals(0, rows(inbox));
		for (Store.Dialog x : server.dialogs.values())
			if (x.sender_uid == me.uid || x.recipient_uid == me.uid)
				assertNotNull(x.clearedUpTo.get(me.uid));
		ListView notes = page(act, 1);
		assertEquals(1, rows(notes));
		click(act, R.id.message_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		settle();
		assertEquals(0, rows(notes));
		for (Store.Notification n : server.notifications.values())
			assertTrue(n.recipient_uid != me.uid);
	}

	@Test
	public void n1PushesFetchNewRowsAndRaiseNotices() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		start(HomeActivity.class);
		// Cancels any notices from starting Home, so notice() shows only those raised by the
		// pushes below.
		nm().cancelAll();
		post(other, "follow/api/follow/", "friend_uid", "" + me.uid);
		deliver(me.uid);
		assertEquals("通知来自：" + other.user_name, title(notice()));
		assertEquals(1, Notify.countUnread());
		assertEquals(View.VISIBLE, HomeActivity.messageNew.getVisibility());
		send(other, me, "在吗");
		deliver(me.uid);
		assertEquals("新消息来自：" + other.user_name, title(notice()));
		push("open_topic", "{\"tid\":\"1\",\"content\":\"新话题\"}");
		settle();
		assertEquals("系统:", title(notice()));
		push("update", "999");
		assertEquals("发现新版本", title(notice()));
		assertTrue(HomeActivity.update_app);
		// A static flag, reset so later tests start without it.
		HomeActivity.update_app = false;
	}

	@Test
	public void n2OpeningANotificationMarksItReadAndOpensItsTarget() {
		StubServer.User a = user("甲"), b = user("乙");
		StubServer.User me = login(name("我"));
		post(a, "follow/api/follow/", "friend_uid", "" + me.uid);
		MessageActivity act = openMessages();
		clickRow(page(act, 1), 0);
		assertEquals(a.uid, next(act, ActivityPeople.class).user_id);
		settle();
		assertEquals(1, mine(me).get(0).read_flag);
		// the status-bar notice of a pushed one
		post(b, "follow/api/follow/", "friend_uid", "" + me.uid);
		deliver(me.uid);
		// The notice's PendingIntent keeps the Intent it launches; starting it opens the profile
		// as a tap would.
		Intent go = shadowOf(notice().contentIntent).getSavedIntent();
		assertEquals(b.uid, start(ActivityPeople.class, go).user_id);
		settle();
		assertEquals(1, mine(me).get(1).read_flag);
	}

	static List<Store.Notification> mine(StubServer.User me) {
		List<Store.Notification> out = new java.util.ArrayList<Store.Notification>();
		for (Store.Notification x : server.notifications.values())
			if (x.recipient_uid == me.uid)
				out.add(x);
		return out;
	}

	@Test
	public void notificationTypesOpenTheirOwnScreens() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		server.notify(me.uid, other.uid, 999, 1, 1, "", "");
		server.notify(me.uid, other.uid, 121, 1, 1, "评论", "[话题]题");
		server.notify(me.uid, other.uid, 105, 1, 1, "评论", "[话题]题");
		server.notify(me.uid, other.uid, 102, 1, 1, "回复", "[话题]题");
		server.notify(me.uid, other.uid, 105, 1, 1, "评论", "题");
		server.notify(me.uid, other.uid, 102, 1, 1, "回复", "题");
		MessageActivity act = openMessages();
		ListView notes = page(act, 1);
		assertEquals(6, rows(notes));
		// want[i] is the screen that row i opens; null when it opens none.
		String[] want = { "AnswerActivity", "ActAnsw", "ActivityTopicAnswer", "ActivityTopicComment", "ActivityTopicComment", null };
		for (int i = 0; i < want.length; i++) {
			clickRow(notes, i);
			Intent started = shadowOf(act).getNextStartedActivity();
			// Keeps only the simple class name, without the package.
			assertEquals(want[i], started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		assertEquals("请升级新版本!", ((TextView) row(notes, 5).findViewById(R.id.message_notice_content)).getText().toString());
	}

	@Test
	public void readingAConversationClearsUnreadMarksAndSendingToOneselfIsRefused() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		send(other, me, "你好");
		MessageActivity act = openMessages();
		ListView inbox = page(act, 0);
		clickRow(inbox, 0);
		ChatActivity chat = next(act, ChatActivity.class);
		settle();
		for (Store.Dialog d : server.dialogs.values())
			if (d.sender_uid == other.uid && d.recipient_uid == me.uid)
				assertEquals(0, d.recipient_unread);
		assertEquals(View.INVISIBLE, row(inbox, 0).findViewById(R.id.message_private_new).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.red_dot_inbox).getVisibility());
		assertEquals(View.INVISIBLE, HomeActivity.messageNew.getVisibility());
		// empty text, then a chat whose other side is me
		click(chat, R.id.chat_send_message);
		assertEquals("不能为空", toast());
		// The same chat intent with the other side set to my own uid.
		Intent self = new Intent(chat.getIntent()).putExtra("SENDERID", me.uid);
		ChatActivity own = start(ChatActivity.class, self);
		type(own, R.id.chat_edit_content, "自言自语");
		click(own, R.id.chat_send_message);
		assertEquals("亲,不能给自己发私信", toast());
		// my own profile: the server refuses
		int before = server.messages.size();
		ActivityPeople people = start(ActivityPeople.class, ActivityPeople.createIntent(act, me.uid));
		settle();
		click(people, R.id.buttonInbox);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText1)).setText("自言自语");
		d.findViewById(R.id.btnOk).performClick();
		settle();
		assertEquals("不能给自己发私信", toast());
		assertEquals(before, server.messages.size());
	}

	@Test
	public void aDeletedConversationComesBackWithANewMessage() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		send(other, me, "第一句");
		MessageActivity act = openMessages();
		ListView inbox = page(act, 0);
		inbox.getOnItemLongClickListener().onItemLongClick(inbox, row(inbox, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_left).performClick();
		settle();
		assertEquals(0, rows(inbox));
		send(other, me, "第二句");
		deliver(me.uid);
		assertEquals(1, rows(inbox));
		assertEquals("第二句", ((TextView) row(inbox, 0).findViewById(R.id.message_private_totalnumber)).getText().toString());
	}

	@Test
	public void n3NoticeSettingsAreSavedAndGateThePushes() {
		StubServer.User other = user("友");
		StubServer.User me = login(name("我"));
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_userR);
		Activity mine = tab(home);
		click(mine, R.id.viewSet);
		UserSettingActivity set = next(mine, UserSettingActivity.class);
		click(set, R.id.user_setting_relative1);
		UserNoticeActivity notice = next(set, UserNoticeActivity.class);
		click(notice, R.id.user_notice_notify);
		click(notice, R.id.user_notice_private);
		// An unset preference reads as true, so false means the clicks turned it off.
		assertFalse(Preference.getBoolPreferences(notice, "message_notify", true));
		assertFalse(Preference.getBoolPreferences(notice, "message_private", true));
		nm().cancelAll();
		post(other, "follow/api/follow/", "friend_uid", "" + me.uid);
		send(other, me, "在吗");
		deliver(me.uid);
		// With both turned off no notice shows, yet the notification is still fetched and stored.
		assertNull(notice());
		assertEquals(1, Notify.countUnread());
		click(notice, R.id.user_notice_private);
		assertTrue(Preference.getBoolPreferences(notice, "message_private", true));
		send(other, me, "在不在");
		deliver(me.uid);
		assertEquals("新消息来自：" + other.user_name, title(notice()));
		click(notice, R.id.user_notice_push);
		assertFalse(Preference.getBoolPreferences(notice, "message_push", true));
		nm().cancelAll();
		// With push off a push fetches nothing, so the local inbox keeps its row count.
		long stored = Inbox.m().count();
		send(other, me, "还在吗");
		deliver(me.uid);
		assertNull(notice());
		assertEquals(stored, Inbox.m().count());
	}
}
