package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.activity.question.QuesCommentActivity;
import com.data.model.Answ;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.xueba.cropimage.CropImageActivity;
import com.tencent.tauth.Tencent;
import com.tellarix.server.Store;
import com.tellarix.server.Store.User;

/** Answers and comments (A1-A7): answering, one answer with its comments, commenting, accepting, thanks, reports. */
public class AnswerTest extends Harness {
	/**
	 * The counter, appended to the clock part, keeps two users made in one run from ever sharing a
	 * name on a server every test shares.
	 */
	static int seq = 0;

	static User user() {
		return server.addUser("an" + (System.nanoTime() % 1000000) + (seq++), "secret1");
	}

	/**
	 * Returns a new list, so a test can keep it while the server's maps go on changing.
	 */
	static <T> List<T> where(Collection<T> c, Predicate<T> p) {
		return c.stream().filter(p).collect(Collectors.toList());
	}

	static List<Store.Notification> notes(long uid, int type) {
		return where(server.notifications.values(), n -> n.recipient_uid == uid && n.action_type == type);
	}

	static List<Store.Attach> attached(String type, long item) {
		return where(server.attachments.values(), a -> a.item_type.equals(type) && a.item_id == item);
	}

	/** u signed in on the device. */
	static User as(User u) {
		UserInfo info = new UserInfo();
		info.uid = u.uid;
		info.user_name = u.user_name;
		// The salt is what the server checks; commentRules overwrites it to get the expired-login
		// refusal.
		info.salt = u.salt;
		Var.user = info;
		return u;
	}

	static void logout() {
		// An empty UserInfo, not null: the screens read it as logged out and answer with "请先登录".
		Var.user = new UserInfo();
	}

	static long answer(User u, long qid, String text) {
		// The answer's id is read from the server's JSON reply; the assert fails when the server
		// refused the answer.
		Matcher m = Pattern.compile("\"answer_id\":(\\d+)").matcher(
				post(u, "publish/api/pub_answer/", "question_id", "" + qid, "answer_content", text, "attach_access_key", "0"));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	static void comment(User u, long aid, String text) {
		post(u, "publish/api/pub_comment/", "answer_id", "" + aid, "comment_content", text, "attach_access_key", "0");
	}

	static void accept(User u, long aid) {
		// The server, not this helper, decides whether u may accept; u's own uid is sent.
		post(u, "question/api/set_best_answer/", "uid", "" + u.uid, "answer_id", "" + aid, "is_shared", "0");
	}

	/** The question screen as a question row or a notification opens it: by id. */
	static ActivityController<AnswerActivity> openCtl(long qid) {
		// Only the id is passed, so the screen has to fetch the question itself.
		ActivityController<AnswerActivity> c = Robolectric.buildActivity(AnswerActivity.class,
				AnswerActivity.createIntent(RuntimeEnvironment.getApplication(), qid, null, null)).setup();
		// An adapter set means the first load landed; settle() then runs what that load posted.
		assertTrue(waitFor(() -> answers(c.get()).getAdapter() != null));
		settle();
		return c;
	}

	static AnswerActivity open(long qid) {
		return openCtl(qid).get();
	}

	/** One answer as a notification opens it: by the answer's id. */
	static ActAnsw openAnswer(long aid) {
		ActAnsw act = start(ActAnsw.class, ActAnsw.createIntent(RuntimeEnvironment.getApplication(), null, null, aid));
		// && binds tighter than ||: either the list finished loading, or the screen closed itself
		// because the answer does not exist.
		waitFor(() -> act.lv != null && !act.lv.isLoading() || act.isFinishing());
		return act;
	}

	static ListView answers(AnswerActivity act) {
		return (ListView) act.findViewById(R.id.answewr_listview);
	}

	/** Lays the window out and returns the list's row at position pos. */
	static View row(Activity act, AbsListView lv, int pos) {
		View root = act.getWindow().getDecorView();
		// Without a measure and layout the list has no child views and getChildAt returns null;
		// 4000 px is tall enough for every row these tests use.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		// Children are numbered from the first visible row, not from the adapter's start.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull("no row " + pos, v);
		return v;
	}

	/** Row pos of the question screen: 1 the question, 2.. the answers. */
	static View row(AnswerActivity q, int pos) {
		return row(q, answers(q), pos);
	}

	static void tap(View in, int id) {
		in.findViewById(id).performClick();
		// Runs what the click posted, so the caller's asserts see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Dialog d, int id) {
		tap(d.getWindow().getDecorView(), id);
	}

	static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	static String hint(Dialog d) {
		return ((TextView) d.findViewById(R.id.editText1)).getHint().toString();
	}

	static int shown(View in, int id) {
		return in.findViewById(id).getVisibility();
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** Texts shown under v. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Hidden views are skipped. The '|' after each text lets a check match one whole text, as
		// a2 does with "评论0|".
		if (v instanceof TextView && v.isShown())
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/** The latest toast's text, also for toasts with their own view (Global.showToast). */
	static String anyToast() {
		Toast t = ShadowToast.getLatestToast();
		return t != null && t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : String.valueOf(toast());
	}

	/** The photo button, "手机相册", a picture from the gallery, then the crop screen's OK. */
	static void pickPicture(Activity act) throws Exception {
		// A real PNG in the app's files dir, so the crop screen has a picture it can decode.
		File f = new File(act.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(act, R.id.answer_camera);
		((ListView) dialog().findViewById(R.id.reporter_listview)).performItemClick(null, 1, 1);
		IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returns the picked file as the gallery would; the app answers by starting the crop
		// screen.
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		Activity cropAct = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		click(cropAct, R.id.okBtn);
		// Relays the crop screen's own result code and data to the answer screen.
		shadowOf(act).receiveResult(crop.intent, shadowOf(cropAct).getResultCode(), shadowOf(cropAct).getResultIntent());
	}

	/** Holds the record button for 1.5 s; the device's recorder leaves its file where it was told. */
	static void recordVoice(ActAnsw act, byte[] recorded) throws Exception {
		click(act, R.id.button_selvoice);
		View b = act.findViewById(R.id.button_record);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The bytes go to the file answerView.voiceFile names under the data dir, written while
		// the button is held.
		Files.write(Paths.get(Global.getDataDir() + act.answerView.voiceFile), recorded);
		idleFor(1500);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(act.answerView.getVoice().length() > 0);
	}

	@Test
	public void a1AnswerAQuestionWithTextAndPicture() throws Exception {
		User asker = user();
		long qid = ask(asker, "三角形内角和是多少?", 1, 1, 5);
		User me = as(user());
		ActivityController<AnswerActivity> qc = openCtl(qid);
		click(qc.get(), R.id.buttonAnsw);
		ActAnsw act = next(qc.get(), ActAnsw.class);
		assertTrue(waitFor(() -> act.lv != null));
		// The question screen is paused and stopped as it would be under the answer screen, so
		// restarting it below makes it reload.
		qc.pause().stop();
		type(act, R.id.answer_edit, "一百八十度");
		pickPicture(act);
		click(act, R.id.answer_send);
		assertTrue(waitFor(() -> where(server.answers.values(), a -> a.question_id == qid).size() == 1));
		settle();
		Store.Answer a = where(server.answers.values(), x -> x.question_id == qid).get(0);
		assertEquals(me.uid, a.uid);
		assertEquals("一百八十度", a.answer_content);
		List<Store.Attach> at = attached("answer", a.answer_id);
		assertEquals(1, at.get(0).is_image);
		// The listed attachment URL points to a 170x110 thumbnail; without that prefix it names
		// the upload the server stored.
		assertNotNull(server.files.get(at.get(0).file_url.replace("170x110_", "")));
		assertEquals(1, notes(asker.uid, 102).size());
		View shown = row(act, act.listview1, 1);
		assertTrue(texts(shown).contains("一百八十度"));
		assertEquals(View.VISIBLE, shown(shown, R.id.answer_list_image));
		act.finish();
		qc.restart().resume();
		// The new answer shows only once the reload started by the restart lands, hence the wait.
		assertTrue(waitFor(() -> answers(qc.get()).getCount() > 2 && texts(row(qc.get(), 2)).contains("一百八十度"))); // once the reload lands
	}

	@Test
	public void a2OneAnswerWithItsCommentsPaged() {
		User asker = user();
		long qid = ask(asker, "勾股定理怎么证明?", 1, 1, 0);
		long aid = answer(user(), qid, "用面积法证明");
		// 25 comments: the first page holds 20, and the footer fetches the other 5.
		for (int i = 0; i < 25; i++)
			comment(asker, aid, "评论" + i);
		as(user());
		AnswerActivity q = open(qid);
		answers(q).performItemClick(row(q, 2), 2, 2);
		ActAnsw act = next(q, ActAnsw.class);
		assertTrue(waitFor(() -> act.lv != null && act.lv.size() == 20));
		assertEquals(2, act.listview1.getHeaderViewsCount());
		String all = texts(act.listview1);
		assertTrue(all, all.contains("勾股定理怎么证明?") && all.contains("用面积法证明") && all.contains("评论0|"));
		// Called only to lay the list out, so its footer exists as a child view to tap.
		row(act, act.listview1, 0);
		tap(act.listview1, R.id.list_footview);
		assertTrue(waitFor(() -> act.lv.size() == 25));
		assertEquals("评论24", act.lv.lve.get(24).message);
		// the older comment screen, left after its first page, keeps the answer's whole count
		Answ a = (Answ) answers(q).getAdapter().getItem(2);
		assertEquals(25, a.comment_count);
		QuesCommentActivity old = start(QuesCommentActivity.class, QuesCommentActivity.createIntent(q, a, aid));
		ListView lv = (ListView) old.findViewById(R.id.comment_listview);
		// The older comment screen pages by 10; headers and footers are left out of the count.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10));
		old.onBackPressed();
		// Leaving after 10 of 25 must not lower the answer's comment_count.
		assertEquals(25, a.comment_count);
	}

	@Test
	public void a3CommentOnAnAnswerWithVoice() throws Exception {
		User b = user();
		long qid = ask(user(), "水的沸点?", 1, 1, 0), aid = answer(b, qid, "一百摄氏度");
		User me = as(user());
		AnswerActivity q = open(qid);
		answers(q).performItemClick(row(q, 2), 2, 2);
		ActAnsw act = next(q, ActAnsw.class);
		assertTrue(waitFor(() -> act.lv != null && !act.lv.isLoading()));
		recordVoice(act, new byte[] { 1, 2, 3 });
		click(act, R.id.answer_send);
		assertTrue(waitFor(() -> act.lv.size() == 1));
		Store.Comment c = where(server.comments.values(), x -> x.answer_id == aid).get(0);
		assertEquals(me.uid, c.uid);
		// A voice-only comment: no text is stored, only an audio attachment.
		assertEquals("", c.message);
		assertEquals(1, attached("comment", c.id).get(0).is_audio);
		assertEquals(1, server.answers.get(aid).comment_count);
		assertEquals(1, notes(b.uid, 105).size());
		// The two header views take rows 0 and 1, so the first comment is row 2.
		assertEquals(View.VISIBLE, shown(row(act, act.listview1, 2), R.id.viewPlaySound));
	}

	@Test
	public void a4AcceptAnAnswer() {
		double was = server.refundChance;
		// A chance of 1 makes the refund certain. The server is shared, so the finally block puts
		// the old value back.
		server.refundChance = 1;
		try {
			User asker = as(user()), b = user();
			long qid = ask(asker, "一加一等于几?", 1, 1, 10);
			long aid = answer(b, qid, "等于二");
			AnswerActivity q = open(qid);
			tap(row(q, 2), R.id.answer_list_accept);
			tap(dialog(), R.id.btnOk);
			assertTrue(waitFor(() -> server.questions.get(qid).best_answer == aid));
			settle();
			// The counts start at 20 (shareRules sees 15 after a bounty of 5): b gains the bounty,
			// 20 + 10 = 30, and the asker's 10 is refunded, 20 - 10 + 10 = 20.
			assertEquals(30, b.integral);
			assertEquals(1, b.accept_count);
			assertEquals(20, asker.integral);
			assertEquals(1, notes(b.uid, 119).size());
			assertEquals("您太幸运了，及时采纳会有一定几率返还金币哦", toast());
			assertEquals(View.GONE, shown(row(q, 2), R.id.answer_list_share_accept));
			assertTrue(texts(row(q, 1)).contains("已解决"));
		} finally {
			server.refundChance = was;
		}
	}

	@Test
	public void a5AcceptAndShareToQzone() {
		// The property supplies the QQ openid; without it the share is never attempted (see
		// shareRules).
		System.setProperty("xueba.qq.openid", "QQ" + user().uid);
		// Shares are recorded statically, so they are cleared before counting.
		Tencent.clearShares();
		double was = server.refundChance;
		server.refundChance = 0;
		try {
			User asker = as(user()), b = user();
			long qid = ask(asker, "地球有多大?", 1, 1, 8);
			long aid = answer(b, qid, "半径六千多公里");
			tap(row(open(qid), 2), R.id.answer_list_share_accept);
			assertTrue(waitFor(() -> server.questions.get(qid).best_answer == aid));
			settle();
			List<Tencent.Share> shares = Tencent.getShares();
			assertEquals(1, shares.size());
			assertEquals(Tencent.SHARE_QZONE, shares.get(0).target);
			assertTrue(shares.get(0).params.getString("targetUrl").endsWith("question/" + qid));
			assertEquals("地球有多大?", shares.get(0).params.getString("summary"));
			assertEquals(20, asker.integral);
			// 20 + 8 for the answerer; the asker gets the full bounty of 8 back for sharing.
			assertEquals(28, b.integral);
			assertEquals("采纳并分享，会返还所有金币哦", toast());
		} finally {
			System.clearProperty("xueba.qq.openid");
			server.refundChance = was;
		}
	}

	@Test
	public void a6ThankWithAGiftBoughtInTheShop() {
		User asker = as(user()), b = user();
		long qid = ask(asker, "光速是多少?", 1, 1, 0);
		long aid = answer(b, qid, "每秒三十万公里");
		accept(asker, aid);
		AnswerActivity q = open(qid);
		// After an accept, the same button reads 感谢 and opens the thanks dialog.
		assertEquals("感谢", text(row(q, 2), R.id.accept_text));
		tap(row(q, 2), R.id.answer_list_accept);
		Dialog thanks = dialog();
		tap(thanks, R.id.textViewSelectGift);
		ActivityShop shop = next(q, ActivityShop.class);
		GridView grid = (GridView) shop.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3));
		// Lays the grid out so item 0, the first good, has a view to click.
		grid.performItemClick(row(shop, grid, 0), 0, 0);
		tap(dialog(), R.id.buttonOK);
		assertTrue(waitFor(() -> shop.isFinishing()));
		assertEquals("鲜花", text(thanks, R.id.textViewSelectGift));
		((TextView) thanks.findViewById(R.id.editText1)).setText("太感谢了");
		tap(thanks, R.id.btnOk);
		assertTrue(waitFor(() -> server.answers.get(aid).is_thank == 1));
		settle();
		Store.UserGoods ug = where(server.userGoods.values(), x -> x.giver == asker.uid).get(0);
		assertEquals(b.uid, ug.owner);
		assertEquals(1, ug.state);
		// The question had no bounty, so the drop from 20 is the gift bought in the shop.
		assertEquals(10, asker.integral);
		assertTrue(notes(b.uid, 125).get(0).content.contains("太感谢了"));
		assertEquals(1, notes(b.uid, 122).size());
		// Once thanks are sent, the button is gone.
		assertEquals(View.GONE, shown(row(q, 2), R.id.answer_list_accept));
	}

	@Test
	public void a7ReportAnAnswer() {
		long qid = ask(user(), "月亮为什么会发光?", 1, 1, 0);
		long aid = answer(user(), qid, "买金币加QQ");
		User me = as(user());
		tap(row(open(qid), 2), R.id.view_comment);
		Dialog d = dialog();
		((ListView) d.findViewById(R.id.reporter_listview)).performItemClick(null, 3, 3);
		assertTrue(waitFor(() -> where(server.reports.values(), p -> p.uid == me.uid).size() == 1));
		Store.Report p = where(server.reports.values(), x -> x.uid == me.uid).get(0);
		assertEquals("广告", p.reason);
		assertEquals("answer", p.type);
		assertEquals("" + aid, p.target_id);
		assertTrue(p.url.contains("question/" + qid));
		settle();
		assertTrue(!d.isShowing());
	}

	/** Who may answer, an empty answer, an answer the server refuses, a failed upload, and 继续回答. */
	@Test
	public void answerRules() throws Exception {
		User asker = as(user());
		long qid = ask(asker, "为什么天是蓝的?", 1, 1, 0);
		// The asker's own question shows no answer bar.
		assertEquals(View.GONE, shown(open(qid).getWindow().getDecorView(), R.id.viewBottom));
		logout();
		AnswerActivity q = open(qid);
		click(q, R.id.buttonAnsw);
		assertEquals("请先登录!", toast());
		assertEquals(null, shadowOf(q).getNextStartedActivity());
		as(user());
		q = open(qid);
		click(q, R.id.buttonAnsw);
		ActAnsw act = next(q, ActAnsw.class);
		assertTrue(waitFor(() -> act.lv != null));
		click(act, R.id.answer_send);
		assertEquals("内容不能为空", toast());
		type(act, R.id.answer_edit, "瑞利散射");
		// The question is deleted after the answer screen opened, so the server refuses the send
		// below.
		post(asker, "publish/api/del_question/", "uid", "" + asker.uid, "question_id", "" + qid);
		click(act, R.id.answer_send);
		assertTrue(waitFor(() -> String.valueOf(toast()).startsWith("发送失败!")));
		assertEquals("发送失败!\r\n问题不存在或已被删除", toast());
		// A refused answer keeps its text for another try.
		assertEquals("瑞利散射", text(act.getWindow().getDecorView(), R.id.answer_edit));
		long q2 = ask(asker, "为什么海是蓝的?", 1, 1, 0);
		click(q = open(q2), R.id.buttonAnsw);
		ActAnsw act2 = next(q, ActAnsw.class);
		assertTrue(waitFor(() -> act2.lv != null));
		// An empty recording: the voice upload fails, yet the text answer is still posted, with no
		// attachment.
		recordVoice(act2, new byte[0]);
		type(act2, R.id.answer_edit, "反射天空");
		click(act2, R.id.answer_send);
		assertTrue(waitFor(() -> where(server.answers.values(), a -> a.question_id == q2).size() == 1));
		settle();
		assertEquals("声音上传失败!", toast());
		assertEquals(0, attached("answer", where(server.answers.values(), a -> a.question_id == q2).get(0).answer_id).size());
		assertEquals("继续回答", text(open(q2).getWindow().getDecorView(), R.id.buttonAnsw));
	}

	/** An answer opened by id (as a notification does), a missing one, and the comment rules. */
	@Test
	public void commentRules() {
		User asker = user();
		long qid = ask(asker, "什么是质数?", 1, 1, 0);
		long aid = answer(user(), qid, "只能被1和自己整除");
		comment(asker, aid, "明白了");
		logout();
		ActAnsw act = openAnswer(aid);
		assertEquals(1, act.lv.size());
		String all = texts(act.listview1);
		assertTrue(all, all.contains("什么是质数?") && all.contains("只能被1和自己整除"));
		type(act, R.id.answer_edit, "我也来");
		click(act, R.id.answer_send);
		// Sending while logged out opens the login screen instead of posting.
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		as(user());
		type(act, R.id.answer_edit, "");
		click(act, R.id.answer_send);
		assertEquals("内容不能为空", toast());
		type(act, R.id.answer_edit, "我也来");
		// A salt the server does not know gets the expired-login refusal.
		Var.user.salt = "expired";
		click(act, R.id.answer_send);
		assertTrue(waitFor(() -> String.valueOf(toast()).startsWith("发送失败!")));
		assertEquals("发送失败!\r\n登录已失效,请重新登录", toast());
		assertEquals(1, act.lv.size());
		assertEquals(1, server.answers.get(aid).comment_count);
		// An id far past any made here, so no such answer exists and the screen closes itself.
		assertTrue(openAnswer(aid + 100000).isFinishing());
		assertEquals("回答不存在或已被删除", toast());
	}

	/** A plain accept without the lucky refund, the buttons others see, and an accept the server refuses. */
	@Test
	public void acceptRules() {
		double was = server.refundChance;
		server.refundChance = 0;
		try {
			User asker = user(), b = user();
			long qid = ask(asker, "二的十次方?", 1, 1, 10);
			long a1 = answer(b, qid, "1024");
			answer(user(), qid, "一千");
			as(b);
			AnswerActivity q = open(qid);
			// The answerer sees neither accept button, on his own answer or on another's.
			assertEquals(View.GONE, shown(row(q, 2), R.id.answer_list_accept));
			assertEquals(View.GONE, shown(row(q, 3), R.id.answer_list_share_accept));
			as(asker);
			q = open(qid);
			// Opened before the accept, so its rows still offer accepting the other answer.
			AnswerActivity stale = open(qid);
			tap(row(q, 2), R.id.answer_list_accept);
			tap(dialog(), R.id.btnOk);
			assertTrue(waitFor(() -> server.questions.get(qid).best_answer == a1));
			settle();
			assertEquals("再接再厉，及时采纳会有一定几率返还金币哦", toast());
			// With no refund, 20 - 10 = 10.
			assertEquals(10, asker.integral);
			tap(row(stale, 3), R.id.answer_list_accept);
			tap(dialog(), R.id.btnOk);
			assertTrue(waitFor(() -> "该问题已经采纳过答案了".equals(toast())));
			assertEquals(a1, server.questions.get(qid).best_answer);
			// After the refusal, the stale screen keeps its button.
			assertEquals(View.VISIBLE, shown(row(stale, 3), R.id.answer_list_accept));
		} finally {
			server.refundChance = was;
		}
	}

	/** QQ has no account, or answers the share with a failure: nothing is accepted. */
	@Test
	public void shareRules() {
		// No openid stands for no QQ account: tapping shares nothing and accepts nothing.
		System.clearProperty("xueba.qq.openid");
		Tencent.clearShares();
		User asker = as(user());
		long qid = ask(asker, "海水为什么是咸的?", 1, 1, 5);
		answer(user(), qid, "含有盐分");
		AnswerActivity q = open(qid);
		tap(row(q, 2), R.id.answer_list_share_accept);
		settle();
		assertEquals(0, Tencent.getShares().size());
		System.setProperty("xueba.qq.openid", "QQ" + asker.uid);
		// The share then reports failure (ret -1).
		System.setProperty("xueba.qq.share.ret", "-1");
		try {
			tap(row(q, 2), R.id.answer_list_share_accept);
			assertTrue(waitFor(() -> "分享失败".equals(anyToast())));
			settle();
			assertEquals(1, Tencent.getShares().size());
		} finally {
			System.clearProperty("xueba.qq.openid");
			System.clearProperty("xueba.qq.share.ret");
		}
		assertEquals(0, server.questions.get(qid).best_answer);
		// 20 less the bounty of 5. A failed share neither accepts nor refunds.
		assertEquals(15, asker.integral);
	}

	/** Thanks with an owned item picked in 我的物品, the default words, and thanks the server refuses. */
	@Test
	public void thanksRules() {
		User asker = as(user()), b = user(), c = user();
		long qid = ask(asker, "水是由什么组成的?", 1, 1, 0);
		long a1 = answer(b, qid, "氢和氧"), a2 = answer(c, qid, "H2O");
		accept(asker, a1);
		// The asker then owns one item, which 我的物品 lists as 巧克力.
		post(asker, "goods/api/buy/", "goods_id", "2");
		AnswerActivity q = open(qid);
		tap(row(q, 2), R.id.answer_list_accept);
		Dialog thanks = dialog();
		// The best answer's dialog offers its own default words; another answer's dialog uses
		// "谢谢你帮助了我".
		assertEquals("谢谢你解答我的难题", hint(thanks));
		tap(thanks, R.id.textViewSelectGift);
		ActivityShop shop = next(q, ActivityShop.class);
		click(shop, R.id.buttonGoods);
		// The shop closes itself when it hands over to 我的物品.
		assertTrue(shop.isFinishing());
		ActivityPresent mine = next(shop, ActivityPresent.class);
		GridView grid = (GridView) mine.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		grid.performItemClick(row(mine, grid, 0), 0, 0);
		assertEquals("巧克力", text(thanks, R.id.textViewSelectGift));
		tap(thanks, R.id.btnOk);
		assertTrue(waitFor(() -> server.answers.get(a1).is_thank == 1));
		assertTrue(notes(b.uid, 125).get(0).content.contains("谢谢你解答我的难题"));
		assertEquals(1, notes(b.uid, 122).size());
		settle();
		// c is thanked directly, so the dialog's attempt below is refused.
		post(asker, "question/api/thank/", "target_uid", "" + c.uid, "answ_id", "" + a2, "ques_id", "" + qid, "user_goods", "0", "content", "谢");
		tap(row(q, 3), R.id.answer_list_accept);
		Dialog again = dialog();
		assertEquals("谢谢你帮助了我", hint(again));
		tap(again, R.id.btnOk);
		assertTrue(waitFor(() -> "你已经感谢过Ta了".equals(toast())));
		// A refused thanks leaves the dialog open, and c gets no second notification.
		assertTrue(again.isShowing());
		assertEquals(1, notes(c.uid, 125).size());
	}

	/** A report needs a login: the server refuses it and the reasons stay open. */
	@Test
	public void reportNeedsLogin() {
		long qid = ask(user(), "一年有几天?", 1, 1, 0);
		answer(user(), qid, "三百六十五天");
		logout();
		// Taken before the attempt: a refused report must leave the count unchanged.
		int before = server.reports.size();
		tap(row(open(qid), 2), R.id.view_comment);
		Dialog d = dialog();
		((ListView) d.findViewById(R.id.reporter_listview)).performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> "请先登录".equals(toast())));
		assertTrue(d.isShowing());
		assertEquals(before, server.reports.size());
	}
}
