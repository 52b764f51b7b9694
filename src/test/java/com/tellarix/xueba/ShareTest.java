package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.activity.group.TopticActivity;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.HttpUtils;
import com.tellarix.server.Store;
import com.tellarix.server.StubServer;
import com.tellarix.xueba.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/** SH1-SH3: sharing a question, a topic, and the app invite through the QQ and WeChat stand-ins. */
public class ShareTest extends Harness {
	/**
	 * Every test gets its own QQ openid. The nanoTime suffix makes it differ from the openid of
	 * any earlier test.
	 */
	@Before
	public void qqAccount() {
		System.setProperty(Tencent.PROP_OPENID, "OID" + System.nanoTime());
	}

	@After
	public void defaults() {
		// All three properties are cleared after every test. inviteThatFailsEarnsNothing sets the
		// two failure settings, and leaving them would make later shares fail.
		System.clearProperty(Tencent.PROP_OPENID);
		System.clearProperty(Tencent.PROP_SHARE_RET);
		System.clearProperty(WXAPIFactory.PROP_ERRCODE);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The list row of a that shows text, after laying the screen out and, as the finger does, scrolling
	 * the list to it (other tests' groups and topics on the shared server can push it off screen); null
	 * if none.
	 */
	static View row(Activity a, String text) {
		View root = a.getWindow().getDecorView();
		View t = laidOut(root, text);
		// The ListView is looked up only when the text is not already on screen. The first visible
		// list in the tree is used.
		ListView lv = t == null ? findVisible(root, ListView.class) : null;
		// Selecting rows one by one scrolls the list until the text gets laid out. It stops at the
		// first hit or at the end of the list, leaving t null.
		for (int i = 0; lv != null && t == null && i < lv.getCount(); i++) {
			lv.setSelection(i);
			t = laidOut(root, text);
		}
		// Walks up from the matching TextView to the list's direct child, which is the row itself.
		// tapRow casts the row's parent to ListView, so it needs this. The result is null if no
		// ancestor sits directly in a ListView.
		while (t != null && !(t.getParent() instanceof ListView))
			t = t.getParent() instanceof View ? (View) t.getParent() : null;
		return t;
	}

	static View laidOut(View root, String text) {
		// An exact 480x1600 measure and layout pass makes the ListView create its row views.
		// Without it, newly set or scrolled rows would not exist as children to search.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		return find(root, text);
	}

	static <T extends View> T findVisible(View v, Class<T> cls) {
		// Hidden subtrees are skipped, so a GONE or INVISIBLE view is never returned.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = findVisible(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The match uses contains, not equals, because a row's TextView may hold more than the
		// searched text.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps a list row, as the finger does. */
	static void tapRow(View row) {
		ListView lv = (ListView) row.getParent();
		// The position counts header views, matching what the list's item click listener receives.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** A finger's tap (down, up) on a view that listens to touches. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// The down and up events land at (1,1) only 50 ms apart, so the view sees a tap, not a
		// long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the main-looper work queued by the gesture, such as the click the view posts on
		// ACTION_UP.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the icon of one of the share sheet's five slots. */
	static void slot(int id) {
		ShareDialog d = (ShareDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) d.findViewById(id)).getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The QQ share the sheet sends off its own thread, once the QQ app took it. */
	static Tencent.Share qqShare(final int before) {
		// The share is made off the main thread, so the count is polled. The newest entry is the
		// one this tap produced.
		assertTrue(waitFor(() -> Tencent.getShares().size() > before));
		List<Tencent.Share> all = Tencent.getShares();
		return all.get(all.size() - 1);
	}

	/** WeChat: the WXEntryActivity from started sends the request; WeChat's answer comes back to a new one. */
	static SendMessageToWX.Req wechat(Activity from) {
		int before = WXAPIFactory.getSentRequests().size();
		next(from, WXEntryActivity.class);
		List<?> sent = WXAPIFactory.getSentRequests();
		// Exactly one request is expected per share tap.
		assertEquals(before + 1, sent.size());
		// WeChat's answer arrives as the next started intent. Building a second WXEntryActivity
		// from it delivers the result to the app.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(answer);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		settle();
		return (SendMessageToWX.Req) sent.get(sent.size() - 1);
	}

	/** A topic by u in seed group 2, through the server's API; returns its id. */
	static long topic(StubServer.User u, String title, String content) {
		post(u, "group/api/join/", "group_id", "2");
		String reply = post(u, "group/api/publish_topic/", "group_id", "2", "title", title, "content", content);
		// The reply carries the new id as a quoted string, e.g. "data":"42" gives 42.
		Matcher m = Pattern.compile("\"data\":\"(\\d+)\"").matcher(reply);
		assertTrue(reply, m.find());
		return Long.parseLong(m.group(1));
	}

	/** The group page of seed group 2, reached from the groups tab. */
	static Activity groupPage() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_circleR);
		final Activity groups = tab(home);
		assertTrue(waitFor(() -> row(groups, "数学天地") != null));
		tapRow(row(groups, "数学天地"));
		return next(groups, TopticActivity.class);
	}

	// SH1
	@Test
	public void questionSharedToQzoneFromItsRowAndToMomentsFromItsScreen() {
		StubServer.User asker = server.addUser(name("qa"), "secret1");
		final String text = "分享这道题" + name("t");
		long qid = ask(asker, text, 1, 1, 0);
		Store.Attach img = new Store.Attach();
		// The nanoTime id keeps this attachment's key unique in the server's shared map.
		img.id = System.nanoTime();
		img.is_image = 1;
		img.file_url = "uploads/questions/share" + img.id + ".jpg";
		img.item_type = "questions";
		img.item_id = qid;
		img.uid = asker.uid;
		server.attachments.put(img.id, img);
		StubServer.User me = loginAs(name("sv"));
		int coins = me.integral;

		HomeActivity home = start(HomeActivity.class);
		final Activity list = tab(home);
		assertTrue(waitFor(() -> row(list, text) != null));
		// touch is used here rather than click, because the view reacts to touch events.
		touch(row(list, text).findViewById(R.id.viewQuesEx));
		int before = Tencent.getShares().size();
		slot(R.id.linear_share_3);
		Tencent.Share s = qqShare(before);
		assertEquals(Tencent.SHARE_QZONE, s.target);
		assertEquals(text, s.params.getString("summary"));
		assertEquals(HttpUtils.mainUrl + "question/" + qid, s.params.getString("targetUrl"));
		assertEquals(HttpUtils.imageUrl + img.file_url, s.params.getStringArrayList("imageUrl").get(0));
		assertTrue(s.params.getString("title").startsWith("我在学霸提了一道"));
		assertTrue(waitFor(() -> str(R.string.share_success).equals(shown())));

		tapRow(row(list, text));
		final AnswerActivity screen = next(list, AnswerActivity.class);
		assertTrue(waitFor(() -> find(screen.getWindow().getDecorView(), text) != null));
		click(screen, R.id.common_title_right_image);
		slot(R.id.linear_share_4);
		SendMessageToWX.Req r = wechat(screen);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, r.scene);
		assertEquals(HttpUtils.mainUrl + "question/" + qid, r.message.mediaObject.webpageUrl);
		assertEquals(text, r.message.description);
		assertTrue(r.message.thumbData.length > 0);
		assertEquals(str(R.string.share_success), toast());
		settle();
		assertEquals(coins, me.integral); // sharing a question earns nothing
	}

	// SH2
	@Test
	public void topicSharedToQQFriendsFromItsRow() {
		StubServer.User me = loginAs(name("tp"));
		final String content = "话题内容" + name("c");
		long tid = topic(me, "短标题", content);
		int coins = me.integral;
		final Activity page = groupPage();
		assertTrue(waitFor(() -> row(page, content) != null));
		touch(row(page, content).findViewById(R.id.btnMore));
		int before = Tencent.getShares().size();
		slot(R.id.linear_share_1);
		Tencent.Share s = qqShare(before);
		assertEquals(Tencent.SHARE_QQ, s.target);
		assertEquals(str(R.string.tip_share_topic) + "\n短标题", s.params.getString("title"));
		assertEquals(content, s.params.getString("summary"));
		assertEquals(HttpUtils.mainUrl + "topic_info/" + tid, s.params.getString("targetUrl"));
		assertTrue(waitFor(() -> str(R.string.share_success).equals(shown())));
		settle();
		assertEquals(coins, me.integral);
	}

	// SH2: QQ's length caps and the blank-content text; WeChat chats and Qzone from the topic screen
	@Test
	public void topicShareCapsAndTargetsFromTheTopicScreen() {
		StubServer.User me = loginAs(name("tc"));
		String title = "一个很长很长的话题标题用来检查分享时的长度限制是否生效";
		String content = "这是一段超过四十个字的话题内容，用来检查分享到QQ好友时摘要会被截断到三十九个字，多余的部分不发送。";
		long tid = topic(me, title, content);
		final Activity page = groupPage();
		assertTrue(waitFor(() -> row(page, "这是一段超过") != null));
		touch(row(page, "这是一段超过").findViewById(R.id.btnMore));
		int before = Tencent.getShares().size();
		slot(R.id.linear_share_1);
		Tencent.Share s = qqShare(before);
		// QQ friends caps the title at 29 chars and the summary at 39. The content here is longer
		// than 40 chars, so both get cut.
		assertEquals((str(R.string.tip_share_topic) + "\n" + title).substring(0, 29), s.params.getString("title"));
		assertEquals(content.substring(0, 39), s.params.getString("summary"));

		tapRow(row(page, "这是一段超过"));
		final ActivityTopicAnswer screen = next(page, ActivityTopicAnswer.class);
		settle();
		click(screen, R.id.common_title_right_image);
		before = Tencent.getShares().size();
		slot(R.id.linear_share_3);
		s = qqShare(before);
		assertEquals(Tencent.SHARE_QZONE, s.target);
		// Qzone gets the full title and summary, uncapped.
		assertEquals(str(R.string.tip_share_topic) + "\n" + title, s.params.getString("title"));
		assertEquals(content, s.params.getString("summary"));
		click(screen, R.id.common_title_right_image);
		slot(R.id.linear_share_2);
		SendMessageToWX.Req r = wechat(screen);
		assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
		assertEquals(HttpUtils.mainUrl + "topic_info/" + tid, r.message.mediaObject.webpageUrl);
		assertEquals(str(R.string.tip_share_topic) + "\n" + title, r.message.title);
		assertEquals(content, r.message.description);
	}

	// SH3
	@Test
	public void inviteFromTheMineTabEarnsCoinsOnEachTarget() {
		StubServer.User me = loginAs(name("iv"));
		int coins = me.integral;
		Activity mine = start(ActUser.class);
		settle();
		click(mine, R.id.viewInvite);
		ShareDialog d = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals(me.invite_code, ((TextView) d.findViewById(R.id.textViewTit2)).getText().toString());
		int before = Tencent.getShares().size();
		slot(R.id.linear_share_1);
		Tencent.Share s = qqShare(before);
		assertEquals(Tencent.SHARE_QQ, s.target);
		assertEquals("[学霸问答]下载有礼!", s.params.getString("title"));
		assertTrue(s.params.getString("summary").contains(me.invite_code));
		assertEquals(ShareDialog.getUrl(), s.params.getString("targetUrl"));
		// Each completed invite share adds one shareReward.
		assertTrue(waitFor(() -> me.integral == coins + server.shareReward));

		click(mine, R.id.viewInvite);
		before = Tencent.getShares().size();
		slot(R.id.linear_share_3);
		assertEquals(Tencent.SHARE_QZONE, qqShare(before).target);
		// After two QQ targets the total is coins + 2 × shareReward.
		assertTrue(waitFor(() -> me.integral == coins + 2 * server.shareReward));

		click(mine, R.id.viewInvite);
		slot(R.id.linear_share_2);
		SendMessageToWX.Req r = wechat(mine);
		assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
		assertEquals(ShareDialog.getUrl(), r.message.mediaObject.webpageUrl);
		assertEquals("[学霸问答]下载有礼!", r.message.title);
		assertTrue(waitFor(() -> me.integral == coins + 3 * server.shareReward));

		click(mine, R.id.viewInvite);
		slot(R.id.linear_share_4);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat(mine).scene);
		settle(); // WeChat already paid today
		assertEquals(coins + 3 * server.shareReward, me.integral);
	}

	// SH3: a share QQ or WeChat did not complete earns nothing and says so
	@Test
	public void inviteThatFailsEarnsNothing() {
		StubServer.User me = loginAs(name("if"));
		int coins = me.integral;
		Activity mine = start(ActUser.class);
		settle();
		// A return of -1 makes the QQ share come back as failed.
		System.setProperty(Tencent.PROP_SHARE_RET, "-1");
		click(mine, R.id.viewInvite);
		int before = Tencent.getShares().size();
		slot(R.id.linear_share_1);
		// The share is still handed to QQ; only its result fails.
		qqShare(before);
		assertTrue(waitFor(() -> str(R.string.share_failed).equals(shown())));
		// A nonzero errCode makes WeChat's answer a failed share.
		System.setProperty(WXAPIFactory.PROP_ERRCODE, "-2");
		click(mine, R.id.viewInvite);
		slot(R.id.linear_share_2);
		wechat(mine);
		assertEquals(str(R.string.share_failed), toast());
		settle();
		assertEquals(coins, me.integral);
	}
}
