package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.activity.group.ActivityTopicComment;
import com.alrebex.activity.group.Activity_Group;
import com.alrebex.activity.group.TopticActivity;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.question.AskTopicActivity;
import com.alrebex.dialog.ShareDialog;
import com.data.model.GAnswer;
import com.data.model.GComment;
import com.data.model.Group;
import com.data.model.Topic;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.server.StubServer;

/** Groups and topics (G1-G11): the group tab, a group's topics, a topic's replies, a reply's comments. */
public class GroupTest extends Harness {
	static StubServer.User user(String p) {
		return server.addUser(name(p), "secret1");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows n data rows. */
	static void shows(ListView lv, int n) {
		assertTrue(waitFor(() -> items(lv).size() == n));
	}

	static int topicRow(ListView lv, long tid) {
		return position(lv, it -> ((Topic) it).tid.equals("" + tid));
	}

	/** Logs in a new user as the app's login does (which also drops the groups cached for the last one). */
	static StubServer.User login(String p) {
		StubServer.User u = loginAs(name(p));
		// Each group carries is_join for the user who loaded it, so a cache left from the previous
		// login would show the wrong membership.
		Var.allGroup.clear();
		return u;
	}

	/** A group of its own with these members, as the site's operators make one. */
	static StubServer.Group group(StubServer.User... members) {
		StubServer.Group g = new StubServer.Group();
		g.id = (int) server.nextId("group");
		g.title = "测试圈" + g.id;
		g.intro = "圈子简介";
		for (StubServer.User u : members)
			g.members.add(u.uid);
		server.groups.put((long) g.id, g);
		return g;
	}

	static long id(String reply) {
		// Takes the new record's id from a reply shaped like "data":"123". If it is missing, the
		// whole reply goes into the failure message so the server's error text shows.
		Matcher m = Pattern.compile("\"data\":\"(\\d+)\"").matcher(reply);
		if (!m.find())
			throw new AssertionError(reply);
		return Long.parseLong(m.group(1));
	}

	static long topic(StubServer.User u, StubServer.Group g, String text) {
		return id(post(u, "group/api/publish_topic/", "group_id", "" + g.id, "content", text));
	}

	static long reply(StubServer.User u, long tid, String text) {
		return id(post(u, "group/api/publish_answer/", "topic_id", "" + tid, "answer_content", text));
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The data items a list shows (headers and footers left out). */
	@SuppressWarnings("unchecked")
	static <T> List<T> items(ListView lv) {
		// Header and footer rows give null here and are skipped. Data rows keep their order, so
		// index 0 is the first data row even when a header sits above it.
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) != null)
				l.add((T) lv.getItemAtPosition(i));
		return l;
	}

	static List<String> tids(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (Topic t : GroupTest.<Topic>items(lv))
			l.add(t.tid);
		return l;
	}

	static int position(ListView lv, Predicate<Object> p) {
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) != null && p.test(lv.getItemAtPosition(i)))
				return i;
		throw new AssertionError("no such row");
	}

	/** The row view at list position pos, the window laid out tall enough to show it. */
	static View row(ListView lv, int pos) {
		View root = lv.getRootView();
		// Measuring and laying out the whole window at 480 by 6000 makes the list create child
		// views far enough down for the wanted row; without a layout, getChildAt finds nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 6000);
		// Children are indexed from the first visible position, not the adapter position, so the
		// offset is taken off.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static void clickRow(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		// Runs what the click posted to the main thread before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap (the app's touch-click buttons act on the finger's lift). */
	static void tap(View v) {
		// Both halves are sent, each followed by an idle; a down alone does nothing, as these
		// buttons act on the lift.
		touch(v, MotionEvent.ACTION_DOWN, 1);
		touch(v, MotionEvent.ACTION_UP, 1);
	}

	/** Pulls the list down and lets go: pull to refresh. */
	static void pull(ListView lv) {
		// Lays the list out first so the touches land on a measured list with its top row in
		// place.
		row(lv, 0);
		touch(lv, MotionEvent.ACTION_DOWN, 5);
		// Twenty moves, 50 px apart, from 50 to 1000, then the lift at 1000. This drags well past
		// the top.
		for (int y = 50; y <= 1000; y += 50)
			touch(lv, MotionEvent.ACTION_MOVE, y);
		touch(lv, MotionEvent.ACTION_UP, 1000);
	}

	/** The list's "more" footer, tapped. */
	static void more(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The "more" footer is the adapter's last position. A fresh view for it is built and
		// clicked rather than looked up among the laid-out children.
		a.getView(a.getCount() - 1, null, lv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A choice in the list dialog shown last (DialogSelect). */
	static void choose(int pos) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView l = (ListView) d.findViewById(R.id.reporter_listview);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static StubServer.Topic newestTopic(StubServer.Group g) {
		StubServer.Topic last = null;
		// Keeps the last matching topic in the map's iteration order, so "newest" holds only while
		// that order follows insertion or id.
		for (StubServer.Topic t : server.topics.values())
			if (t.group_id == g.id)
				last = t;
		return last;
	}

	/** A picture from the gallery for the input bar of act, given back by the crop screen. */
	static void attachPicture(Activity act) throws IOException {
		File pic = new File(Global.getDataDir(), name("pick") + ".jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write("picture bytes".getBytes("UTF-8"));
		}
		click(act, R.id.answer_camera);
		choose(1); // 手机相册
		ShadowActivity sa = shadowOf(act);
		// Results are consumed in the order the screens were started: the gallery pick first, then
		// the crop screen that follows it.
		ShadowActivity.IntentForResult gallery = sa.getNextStartedActivityForResult();
		sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("PATH", pic.getPath()));
	}

	/** Holds the record button 1.5 s; the microphone's recording lands where the recorder was told. */
	static void recordVoice(Activity act) throws IOException {
		click(act, R.id.button_selvoice);
		View rec = act.findViewById(R.id.button_record);
		touch(rec, MotionEvent.ACTION_DOWN, 1);
		idleFor(1500);
		// Written between press and lift so the file is there when the lift ends the recording.
		// The path is built by plain concatenation, the same way the recorder's path is given.
		try (FileOutputStream out = new FileOutputStream(Global.getDataDir() + "ask_record.mp4")) {
			out.write("voice bytes".getBytes("UTF-8"));
		}
		touch(rec, MotionEvent.ACTION_UP, 1);
	}

	static void assertFiles(List<Long> fids, int... types) {
		// Types are checked in attachment order, and each file must also be stored under
		// uploads/group/.
		assertEquals(types.length, fids.size());
		for (int i = 0; i < types.length; i++) {
			StubServer.WebFile f = server.webFiles.get(fids.get(i));
			assertEquals(types[i], f.file_type);
			assertTrue(server.files.containsKey("uploads/group/" + f.file_location));
		}
	}

	/** A group's topics, reached by tapping its row in the group tab. */
	static TopticActivity openGroup(StubServer.Group g) {
		Activity_Group tab = start(Activity_Group.class);
		ListView lv = list(tab, R.id.listViewGroup);
		// Waits for every server group before looking for g's row; position() throws if the row
		// has not arrived yet.
		assertTrue(waitFor(() -> items(lv).size() == server.groups.size()));
		clickRow(lv, position(lv, it -> ((Group) it).id == g.id));
		TopticActivity t = next(tab, TopticActivity.class);
		settle();
		return t;
	}

	/** A topic with its replies, reached by tapping its row in its group. */
	static ActivityTopicAnswer openTopic(StubServer.Group g, long tid) {
		TopticActivity group = openGroup(g);
		ListView lv = list(group, R.id.circleListView);
		clickRow(lv, topicRow(lv, tid));
		ActivityTopicAnswer a = next(group, ActivityTopicAnswer.class);
		settle();
		return a;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void g1GroupTabListsTheServersGroupsJoinedFirst() {
		StubServer.User me = login("gb");
		StubServer.Group mine = group(me);
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_circleR);
		Activity tab = tab(home);
		assertEquals(Activity_Group.class, tab.getClass());
		ListView lv = list(tab, R.id.listViewGroup);
		assertTrue(waitFor(() -> items(lv).size() == server.groups.size()));
		List<Group> groups = items(lv);
		assertEquals(mine.id, groups.get(0).id);
		for (Group g : groups.subList(1, groups.size()))
			assertEquals(0, g.is_join);
		TextView title = (TextView) row(lv, 0).findViewById(R.id.group_item_title);
		assertEquals(mine.title, title.getText().toString());
		assertEquals(0xff009b00, title.getCurrentTextColor());
	}

	@Test
	public void g2LongPressLeavesAGroup() {
		StubServer.User me = login("gl");
		StubServer.Group g = group(me);
		Activity_Group tab = start(Activity_Group.class);
		ListView lv = list(tab, R.id.listViewGroup);
		assertTrue(waitFor(() -> items(lv).size() == server.groups.size()));
		int pos = position(lv, it -> ((Group) it).id == g.id);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_left).performClick();
		assertTrue(waitFor(() -> !g.members.contains(me.uid)));
		settle();
		assertEquals(0, ((Group) lv.getItemAtPosition(pos)).is_join);
		assertEquals(0xff000000, ((TextView) row(lv, pos).findViewById(R.id.group_item_title)).getCurrentTextColor());
	}

	@Test
	public void g3GroupTopicsNewestReplyFirstRefreshAndMore() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		login("gr");
		long[] t = new long[12];
		for (int i = 0; i < t.length; i++)
			t[i] = topic(author, g, "话题" + i);
		reply(author, t[0], "顶");
		TopticActivity a = openGroup(g);
		ListView lv = list(a, R.id.circleListView);
		assertTrue(waitFor(() -> tids(lv).size() == 10));
		assertEquals("" + t[0], tids(lv).get(0));
		assertEquals("" + t[11], tids(lv).get(1));
		assertEquals("" + t[3], tids(lv).get(9));
		// "More" adds t[2] and t[1], making twelve rows with t[1] last.
		more(lv);
		assertTrue(waitFor(() -> tids(lv).size() == 12));
		assertEquals("" + t[1], tids(lv).get(11));
		long fresh = topic(author, g, "新话题");
		// Refreshing reloads only the first page, so the list drops back to ten rows with the
		// fresh topic on top.
		pull(lv);
		assertTrue(waitFor(() -> tids(lv).get(0).equals("" + fresh)));
		assertEquals(10, tids(lv).size());
	}

	@Test
	public void g4JoinBarJoinsTheGroup() {
		StubServer.User me = login("gj");
		StubServer.Group g = group();
		TopticActivity a = openGroup(g);
		a.findViewById(R.id.circle_activity_add).performClick();
		assertTrue(waitFor(() -> g.members.contains(me.uid)));
		settle();
		assertEquals("申请成功", toast());
		assertNull(a.findViewById(R.id.circle_activity_add));
	}

	@Test
	public void g5PostATopicWithPictureAndVoice() throws Exception {
		StubServer.User me = login("gp");
		StubServer.Group g = group(me);
		topic(me, g, "旧帖");
		TopticActivity group = openGroup(g);
		click(group, R.id.common_title_right_text);
		AskTopicActivity ask = next(group, AskTopicActivity.class);
		// The request count is taken before the empty send, so the later check proves the
		// empty-content rule stops it in the app with no request.
		int before = server.calls.size();
		click(ask, R.id.answer_send);
		assertEquals("内容不能为空", toast());
		assertEquals(before, server.calls.size());
		type(ask, R.id.ask_tipic_content, "这道几何题怎么做？");
		attachPicture(ask);
		recordVoice(ask);
		click(ask, R.id.answer_send);
		assertTrue(waitFor(() -> ask.isFinishing()));
		assertEquals("发送成功", toast());
		StubServer.Topic t = newestTopic(g);
		assertEquals("这道几何题怎么做？", t.content);
		assertEquals(me.uid, t.published_uid);
		assertFiles(t.files, 2, 1);
		ListView lv = list(group, R.id.circleListView);
		pull(lv);
		assertTrue(waitFor(() -> tids(lv).get(0).equals("" + t.tid)));
	}

	@Test
	public void g6OpenATopicWithItsReplies() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		long tid = topic(author, g, "勾股定理怎么证明？");
		reply(author, tid, "用面积法");
		int views = server.topics.get(tid).view_count;
		login("gv");
		ActivityTopicAnswer a = openTopic(g, tid);
		ListView lv = list(a, R.id.answewr_listview);
		shows(lv, 1);
		assertEquals("用面积法", ((GAnswer) items(lv).get(0)).answer_content);
		// Row 1 carries the topic's own text, while items() holds only the one reply.
		assertEquals("勾股定理怎么证明？", text(row(lv, 1), R.id.textDetail));
		// Opening the topic counts one view on the server.
		assertEquals(views + 1, server.topics.get(tid).view_count);
	}

	@Test
	public void g7ReplyWithPictureAndVoice() throws Exception {
		StubServer.User author = user("ga");
		StubServer.User me = login("gy");
		StubServer.Group g = group(author, me);
		long tid = topic(author, g, "求推荐参考书");
		topic(author, g, "后来的帖子");
		ActivityTopicAnswer a = openTopic(g, tid);
		type(a, R.id.answer_edit, "推荐五三");
		attachPicture(a);
		recordVoice(a);
		click(a, R.id.answer_send);
		ListView lv = list(a, R.id.answewr_listview);
		shows(lv, 1);
		assertEquals("推荐五三", ((GAnswer) items(lv).get(0)).answer_content);
		StubServer.GAnswer r = server.groupAnswers.get(Long.parseLong(((GAnswer) items(lv).get(0)).aid));
		assertEquals(me.uid, r.user_id);
		assertFiles(r.files, 2, 1);
		// After the reply, the older topic must be first in the server's list again, ahead of
		// "后来的帖子" posted after it.
		Matcher first = Pattern.compile("\"tid\":\"?(\\d+)").matcher(post(null, "group/api/topic_list/", "group_id", "" + g.id, "last_answer", "0"));
		assertTrue(first.find());
		assertEquals("" + tid, first.group(1));
		// The topic's author gets a notification for the reply; the action type is checked as the
		// server stores it.
		assertTrue(server.notifications.values().stream()
				.anyMatch(n -> n.recipient_uid == author.uid && n.action_type == 120 && n.question_id == tid));
	}

	@Test
	public void g8OpenAReplyWithItsComments() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		long tid = topic(author, g, "周末一起自习吗");
		long aid = reply(author, tid, "图书馆见");
		post(author, "group/api/publish_comment/", "answer_id", "" + aid, "message", "几点？");
		login("gc");
		ActivityTopicAnswer topic = openTopic(g, tid);
		ListView al = list(topic, R.id.answewr_listview);
		shows(al, 1);
		clickRow(al, position(al, it -> it instanceof GAnswer));
		ActivityTopicComment c = next(topic, ActivityTopicComment.class);
		ListView lv = list(c, R.id.comment_listview);
		shows(lv, 1);
		assertEquals("几点？", ((GComment) items(lv).get(0)).message);
		assertEquals("图书馆见", text(row(lv, 0), R.id.answer_list_title_topic__content));
	}

	@Test
	public void g9CommentOnAReplyWithAPicture() throws Exception {
		StubServer.User author = user("ga");
		StubServer.User me = login("gm");
		StubServer.Group g = group(author, me);
		long tid = topic(author, g, "英语作文求批改");
		long aid = reply(author, tid, "我来");
		ActivityTopicAnswer topic = openTopic(g, tid);
		ListView al = list(topic, R.id.answewr_listview);
		shows(al, 1);
		clickRow(al, position(al, it -> it instanceof GAnswer));
		ActivityTopicComment c = next(topic, ActivityTopicComment.class);
		settle();
		type(c, R.id.answer_edit, "谢谢你");
		attachPicture(c);
		click(c, R.id.answer_send);
		ListView lv = list(c, R.id.comment_listview);
		shows(lv, 1);
		assertEquals("谢谢你", ((GComment) items(lv).get(0)).message);
		StubServer.GComment s = server.groupComments.get(((GComment) items(lv).get(0)).cid);
		assertEquals(me.uid, s.user_id);
		assertFiles(s.files, 1);
		// The reply's author gets a notification for the comment, found by the reply's id.
		assertTrue(server.notifications.values().stream()
				.anyMatch(n -> n.recipient_uid == author.uid && n.action_type == 121 && n.item_id == aid));
	}

	@Test
	public void g10LikeATopicOncePerUser() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		long tid = topic(author, g, "点赞我");
		login("gz");
		TopticActivity a = openGroup(g);
		ListView lv = list(a, R.id.circleListView);
		int pos = topicRow(lv, tid);
		tap(row(lv, pos).findViewById(R.id.btnAgree));
		assertTrue(waitFor(() -> server.topics.get(tid).agree_count == 1));
		settle();
		assertEquals("1", text(row(lv, pos), R.id.textAgree));
		// The second tap is refused with a toast. The count on the server and on the row stays at
		// 1.
		tap(row(lv, pos).findViewById(R.id.btnAgree));
		assertTrue(waitFor(() -> "你已经赞过了".equals(toast())));
		assertEquals(1, server.topics.get(tid).agree_count);
		assertEquals("1", text(row(lv, pos), R.id.textAgree));
	}

	@Test
	public void g11ReportATopicAndAReply() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		long tid = topic(author, g, "广告帖");
		long aid = reply(author, tid, "广告回复");
		StubServer.User me = login("gk");
		TopticActivity group = openGroup(g);
		ListView lv = list(group, R.id.circleListView);
		tap(row(lv, topicRow(lv, tid)).findViewById(R.id.btnMore));
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) share.findViewById(R.id.linear_share_5)).getChildAt(0).performClick();
		// List position 1 is the reason checked below as "垃圾广告"; position 3 below is "人身攻击".
		choose(1);
		assertTrue(waitFor(() -> server.reports.values().stream()
				.anyMatch(r -> r.uid == me.uid && r.type.equals("topic") && r.target_id.equals("" + tid) && r.reason.equals("垃圾广告"))));
		ActivityTopicAnswer topic = openTopic(g, tid);
		ListView al = list(topic, R.id.answewr_listview);
		shows(al, 1);
		row(al, position(al, it -> it instanceof GAnswer)).findViewById(R.id.view_comment).performClick();
		choose(3);
		assertTrue(waitFor(() -> server.reports.values().stream()
				.anyMatch(r -> r.uid == me.uid && r.type.equals("answer") && r.target_id.equals("" + aid) && r.reason.equals("人身攻击"))));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** The group tab reloads when another user logs in; the join bar and "发帖" follow membership and login. */
	@Test
	public void groupScreensFollowLoginAndMembership() {
		StubServer.User a = login("gu");
		StubServer.Group g = group(a);
		ActivityController<Activity_Group> c = Robolectric.buildActivity(Activity_Group.class).setup();
		ListView lv = list(c.get(), R.id.listViewGroup);
		assertTrue(waitFor(() -> items(lv).size() == server.groups.size() && ((Group) lv.getItemAtPosition(0)).id == g.id));
		// Pausing, logging in another user and resuming must reload the tab. The wait holds until
		// g shows as not joined, since b is not a member.
		c.pause();
		StubServer.User b = login("gn");
		c.resume();
		assertTrue(waitFor(() -> items(lv).size() == server.groups.size()
				&& ((Group) lv.getItemAtPosition(position(lv, it -> ((Group) it).id == g.id))).is_join == 0));
		// b is a member of a group made for b, so that group's screen has no join bar.
		assertNull(openGroup(group(b)).findViewById(R.id.circle_activity_add)); // joined: no join bar
		TopticActivity t = openGroup(g);
		click(t, R.id.common_title_right_text);
		assertEquals("请先加入该圈子", toast());
		assertNull(shadowOf(t).getNextStartedActivity());
		// With no user logged in, the join bar opens the login screen and does not join.
		Var.clearUser();
		t.findViewById(R.id.circle_activity_add).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		settle();
		assertFalse(g.members.contains(b.uid));
	}

	/** Replying or commenting: login first, no empty post, and outside the group the prompt joins, then sends. */
	@Test
	public void replyAndCommentOutsideTheGroupJoinFirst() throws Exception {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author), g2 = group(author);
		long tid = topic(author, g, "有人吗");
		long aid = reply(author, topic(author, g2, "另一个圈的帖子"), "在的");
		Var.clearUser();
		Var.allGroup.clear();
		ActivityTopicAnswer a = openTopic(g, tid);
		type(a, R.id.answer_edit, "我来回答");
		// Taken before both refused sends, not logging in and then empty text; neither may reach
		// the server.
		int before = server.calls.size();
		click(a, R.id.answer_send);
		assertEquals("请登录", toast());
		StubServer.User me = loginAs(name("gi"));
		// Empties the box typed earlier, so the second refusal is the empty-content one and not
		// the login one.
		type(a, R.id.answer_edit, "");
		click(a, R.id.answer_send);
		assertEquals("内容不能为空", toast());
		assertEquals(before, server.calls.size());
		type(a, R.id.answer_edit, "我来回答");
		click(a, R.id.answer_send);
		Dialog join = ShadowDialog.getLatestDialog();
		assertEquals("加入该圈子后才能参与讨论，现在加入吗？", text(join.getWindow().getDecorView(), R.id.textTit));
		// Accepting the prompt both joins the group and sends the reply. The checks below need the
		// member and the stored answer.
		join.findViewById(R.id.btnOk).performClick();
		ListView lv = list(a, R.id.answewr_listview);
		shows(lv, 1);
		assertTrue(g.members.contains(me.uid));
		assertEquals("我来回答", newest(server.groupAnswers).answer_content);

		ActivityTopicComment c = start(ActivityTopicComment.class, ActivityTopicComment.createIntent(a, null, "" + aid));
		settle();
		type(c, R.id.answer_edit, "我也来");
		click(c, R.id.answer_send);
		// The comment's reply is in g2, which this user has not joined, so the same prompt comes
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		ListView cl = list(c, R.id.comment_listview);
		shows(cl, 1);
		assertTrue(g2.members.contains(me.uid));
		assertEquals("我也来", newest(server.groupComments).message);
	}

	static <T> T newest(Map<Long, T> table) {
		// The server's tables must be NavigableMaps, or the cast fails. The highest id is taken as
		// the newest record.
		return ((NavigableMap<Long, T>) table).lastEntry().getValue();
	}

	/** As notifications open them: a topic or a reply by id alone, pages of replies and comments, and ids that are gone. */
	@Test
	public void topicAndReplyByIdPageTheirLists() {
		StubServer.User author = user("ga");
		StubServer.Group g = group(author);
		long tid = topic(author, g, "一百道练习题");
		long first = reply(author, tid, "第1题");
		// Twelve replies and eleven comments on the first: each list shows ten, then "more" adds
		// the rest.
		for (int i = 2; i <= 12; i++)
			reply(author, tid, "第" + i + "题");
		for (int i = 1; i <= 11; i++)
			post(author, "group/api/publish_comment/", "answer_id", "" + first, "message", "评论" + i);
		login("gd");
		ActivityTopicAnswer a = start(ActivityTopicAnswer.class, ActivityTopicAnswer.createIntent(RuntimeEnvironment.getApplication(), null, "" + tid));
		ListView al = list(a, R.id.answewr_listview);
		shows(al, 10);
		assertEquals(author.user_name + "的帖子", text(a.getWindow().getDecorView(), R.id.common_title_name));
		more(al);
		shows(al, 12);
		assertEquals("第12题", ((GAnswer) items(al).get(11)).answer_content);

		ActivityTopicComment c = start(ActivityTopicComment.class, ActivityTopicComment.createIntent(a, null, "" + first));
		ListView cl = list(c, R.id.comment_listview);
		shows(cl, 10);
		more(cl);
		shows(cl, 11);
		assertEquals("评论11", ((GComment) items(cl).get(10)).message);
		clickRow(cl, 0); // the reply's header leads back to its topic
		assertEquals(ActivityTopicAnswer.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// This id has no record, so each screen reports the record as gone.
		start(ActivityTopicAnswer.class, ActivityTopicAnswer.createIntent(a, null, "999999"));
		assertTrue(waitFor(() -> "话题不存在!".equals(toast())));
		start(ActivityTopicComment.class, ActivityTopicComment.createIntent(a, null, "999999"));
		assertTrue(waitFor(() -> "回复不存在!".equals(toast())));
	}

	/** The groups a topic screen looks its group up in: with none cached, the answer comes once, when they are loaded. */
	@Test
	public void allGroupsAnswerOnceLoaded() {
		StubServer.User me = login("gc");
		group(me);
		Activity a = start(Activity.class);
		List<Integer> sizes = new ArrayList<Integer>();
		// Nothing is cached after login(), so the callback waits for the load and must not fire
		// early or twice.
		Var.getAllGroup(a, groups -> sizes.add(groups.size()));
		settle();
		assertEquals(1, sizes.size());
		assertEquals(server.groups.size(), (int) sizes.get(0));
		// Cached now, so it answers before any idle.
		Var.getAllGroup(a, groups -> sizes.add(groups.size())); // cached: at once
		assertEquals(2, sizes.size());
	}

	/** The server's rules for groups: members only, no empty posts, only one's own files, join and leave once. */
	@Test
	public void serverKeepsGroupRules() {
		StubServer.User in = user("ga"), out = user("gx");
		StubServer.Group g = group(in);
		long tid = topic(in, g, "成员的帖子");
		long aid = reply(in, tid, "成员的回复");
		assertTrue(post(out, "group/api/publish_topic/", "group_id", "" + g.id, "content", "x").contains("请先加入该圈子"));
		assertTrue(post(out, "group/api/publish_answer/", "topic_id", "" + tid, "answer_content", "x").contains("请先加入该圈子"));
		assertTrue(post(out, "group/api/publish_comment/", "answer_id", "" + aid, "message", "x").contains("请先加入该圈子"));
		assertTrue(post(in, "group/api/publish_topic/", "group_id", "" + g.id, "content", " ").contains("请输入话题内容"));
		assertTrue(post(null, "group/api/join/", "group_id", "" + g.id).contains("请先登录"));
		assertTrue(post(in, "group/api/join/", "group_id", "" + g.id).contains("你已经加入了该圈子"));
		assertTrue(post(out, "group/api/exit/", "group_id", "" + g.id).contains("你还没有加入该圈子"));
		// A file owned by out, attached by in, must be refused.
		StubServer.WebFile f = new StubServer.WebFile();
		f.fid = server.nextId("webfile");
		f.uid = out.uid;
		server.webFiles.put(f.fid, f);
		assertTrue(post(in, "group/api/publish_answer/", "topic_id", "" + tid, "answer_content", "x", "has_attach", "" + f.fid).contains("附件不存在"));
		// Still one answer, so none of the refused posts above was stored.
		assertEquals(1, server.topics.get(tid).answer_count);
	}
}
