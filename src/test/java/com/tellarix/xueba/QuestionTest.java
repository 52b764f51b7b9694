package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.main.InitActivity;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.activity.user.AboutActivity;
import com.alrebex.activity.question.AskQuesActivity;
import com.alrebex.activity.question.QuestionActivity;
import com.alrebex.activity.question.QuestionPreference;
import com.alrebex.database.DatabaseAdapter;
import com.alrebex.database.QuestionDialog;
import com.alrebex.util.HttpUtils;
import com.alrebex.util.Preference;
import com.data.model.Ele;
import com.data.model.UserInfo;
import com.df.global.Var;
import com.tellarix.server.StubServer;
import com.tellarix.server.Store;
import com.tellarix.xueba.cropimage.CropImageActivity;
import com.tellarix.xueba.dragimage.DragActivity;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.RTPullListView;

/** Questions: the three lists, the filter, asking, a question's answers, deleting, donating, inviting, reporting, media. */
public class QuestionTest extends Harness {
	static StubServer.User user(String p) {
		return server.addUser(name(p), "secret1");
	}

	// ------------------------------------------------------------------ seeding through the server's API

	static byte[] png(int w, int h) throws Exception {
		// A blank image: only its size matters to the tests.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Uploads a file as the app's Publish does (multipart, the rest in the query). */
	static void upload(StubServer.User u, String key, String name, byte[] data, boolean image) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "file/api/upload/?item_type=questions&uid=" + u.uid
				+ "&is_audio=" + (image ? 0 : 1) + "&is_image=" + (image ? 1 : 0) + "&attach_access_key=" + key).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BND");
		OutputStream o = c.getOutputStream();
		o.write(("--BND\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		o.write(data);
		o.write("\r\n--BND--\r\n".getBytes("UTF-8"));
		// The whole reply is read so the upload finishes before the caller publishes.
		// getInputStream throws on an error status, which fails the test.
		try (InputStream in = c.getInputStream()) {
			while (in.read() >= 0) {
			}
		}
	}

	/** A question with a picture and a voice attachment. */
	static long askWithMedia(StubServer.User u, String text, int reward) throws Exception {
		// One key ties both uploads to the question published with it below, so the uploads must
		// come first.
		String key = name("k");
		upload(u, key, "v.amr", "voice".getBytes(), false);
		upload(u, key, "p.png", png(40, 20), true);
		return id(post(u, "publish/api/pub_question/", "question_content", text, "grade_id", "7", "subject_id", "2", "integral", "" + reward,
				"attach_access_key", key));
	}

	static long id(String reply) {
		// The id may come quoted or bare, as "data":"12" or "data":12. Only the leading digits are
		// taken.
		Matcher m = Pattern.compile("\"data\":\"?(\\d+)").matcher(reply);
		assertTrue(reply, m.find());
		return Long.parseLong(m.group(1));
	}

	static long answer(StubServer.User u, long qid, String text) {
		Matcher m = Pattern.compile("\"answer_id\":(\\d+)").matcher(post(u, "publish/api/pub_answer/", "question_id", "" + qid, "answer_content", text));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	/**
	 * Returns the first matching attachment, and fails the test if the question has none of that
	 * kind.
	 */
	static String attachUrl(long qid, boolean image) {
		for (Store.Attach a : server.attachments.values())
			if (a.item_type.equals("questions") && a.item_id == qid && a.is_image == (image ? 1 : 0))
				return HttpUtils.imageUrl + a.file_url;
		throw new AssertionError("no attachment");
	}

	// ------------------------------------------------------------------ driving the screens

	/** The question tab as the user reaches it: the launcher, the splash, Home, its first tab, loaded. */
	static QuestionActivity questionTab() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		settle();
		// Runs two seconds of delayed work so the splash can hand on to Home.
		idleFor(2000);
		QuestionActivity q = (QuestionActivity) tab(next(splash, HomeActivity.class));
		settle();
		return q;
	}

	static List<RTPullListView> pages(Activity a) {
		List<RTPullListView> out = new ArrayList<RTPullListView>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<RTPullListView> out) {
		// An RTPullListView is not searched further. The three pages come out in view order:
		// newest, quick-answer, hardest.
		if (v instanceof RTPullListView)
			out.add((RTPullListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static int rows(ListView lv) {
		// Counts data rows only, leaving out pull headers and load-more footers. A list with no
		// adapter yet has 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// i counts data rows, so it is moved past the header views.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static View footer(ListView lv) {
		assertTrue("no footer", lv.getFooterViewsCount() > 0);
		// Takes the adapter's last position as the footer, which holds while there is one footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void clickRow(ListView lv, int i) {
		int pos = lv.getHeaderViewsCount() + i;
		// The position doubles as the row id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		settle();
	}

	/** A tap on a view that listens to touches (Global.setOnTouchClick). */
	static void tap(View v) {
		// A down and an up 50 ms apart at (1,1). A touch listener never sees performClick, so the
		// events are sent directly.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Pulls a list down from its top and lets go. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Nineteen moves from y=60 to y=1000 drag about 990 px down from y=10. They only pull when
		// the list is at its top.
		for (int y = 60; y <= 1000; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
		settle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the row whose key is key in one of the filter dialog's lists. */
	static void pick(ListView lv, List<String> keys, String key) {
		// Picks by key, not by place, so the test does not depend on how the dialog orders its
		// rows.
		int pos = keys.indexOf(key);
		assertTrue(key, pos >= 0);
		// No row view is needed by the filter dialog's listener. The key's index is used as both
		// position and id.
		lv.performItemClick(null, pos, pos);
		settle();
	}

	/** Clicks slot n (1-5) of the share dialog on screen. */
	static void share(int n) {
		// n runs 1-5; any other n throws. The slot's first child takes the click, not the slot
		// itself.
		int[] ids = { R.id.linear_share_1, R.id.linear_share_2, R.id.linear_share_3, R.id.linear_share_4, R.id.linear_share_5 };
		((LinearLayout) dialog().findViewById(ids[n - 1])).getChildAt(0).performClick();
		settle();
	}

	static Store.Question question(long id) {
		return server.questions.get(id);
	}

	// ------------------------------------------------------------------ Q1 browse

	@Test
	public void q1TheThreeListsShowRowsPullNewerAndLoadOlder() throws Exception {
		StubServer.User a = user("qa"), b = user("qb");
		loginAs(name("qv"));
		ask(a, "最早的问题", 7, 2, 0);
		for (int i = 0; i < 10; i++)
			ask(a, "填充问题" + i, 7, 2, 0);
		long solved = ask(a, "已经解决的问题", 7, 2, 5);
		post(a, "question/api/set_best_answer/", "answer_id", "" + answer(b, solved, "答案"));
		askWithMedia(a, "悬赏很高的难题", 12);
		ask(a, "还没人回答的问题", 7, 2, 0);

		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		// 14 questions were seeded, and the first page holds only 10, which leaves the oldest for
		// the footer.
		assertTrue(waitFor(() -> rows(newest) == 10));
		// Rows follow the seeding order in reverse: the unanswered one, then the media one with
		// reward 12, then the solved one.
		View r0 = row(newest, 0), r1 = row(newest, 1), r2 = row(newest, 2);
		assertEquals("还没人回答的问题", text(r0, R.id.question_item_content));
		assertEquals(a.user_name, text(r0, R.id.question_item_name));
		assertEquals("初一数学", text(r0, R.id.question_item_subject));
		// The status shows the reward, or "已解决" once a best answer is set.
		assertEquals("0", text(r0, R.id.question_item_status_text));
		assertEquals(View.GONE, r0.findViewById(R.id.question_item_image).getVisibility());
		assertEquals("12", text(r1, R.id.question_item_status_text));
		assertEquals(View.VISIBLE, r1.findViewById(R.id.question_item_image).getVisibility());
		assertEquals(View.VISIBLE, r1.findViewById(R.id.viewPlaySound).getVisibility());
		assertEquals("已解决", text(r2, R.id.question_item_status_text));
		assertEquals("1", text(r2, R.id.question_item_answernum));

		// the footer loads older ones
		footer(newest).performClick();
		assertTrue(waitFor(() -> rows(newest) > 10));
		settle();
		boolean found = false;
		for (int i = 0; i < rows(newest); i++)
			found |= text(row(newest, i), R.id.question_item_content).equals("最早的问题");
		assertTrue(found);

		// pulling down shows what is newer than the top one, newest first
		ask(a, "刚刚提出的问题", 7, 2, 0);
		ask(a, "最新提出的问题", 7, 2, 0);
		int before = rows(newest);
		pull(newest);
		// Only the two asked after the top row come in, newest first.
		assertTrue(waitFor(() -> rows(newest) == before + 2));
		assertEquals("最新提出的问题", text(row(newest, 0), R.id.question_item_content));
		assertEquals("刚刚提出的问题", text(row(newest, 1), R.id.question_item_content));

		// quick-answer: no answers yet; hardest: unsolved with a big reward
		ViewGroup tabs = (ViewGroup) q.findViewById(R.id.radioGroupType);
		tabs.getChildAt(1).performClick();
		RTPullListView quickList = pages(q).get(1);
		assertTrue(waitFor(() -> rows(quickList) > 0));
		settle();
		List<String> quickRows = contents(quickList);
		assertTrue(quickRows.contains("还没人回答的问题"));
		assertFalse(quickRows.contains("已经解决的问题"));
		tabs.getChildAt(2).performClick();
		RTPullListView hardList = pages(q).get(2);
		assertTrue(waitFor(() -> rows(hardList) > 0));
		settle();
		assertTrue(contents(hardList).contains("悬赏很高的难题"));
		assertFalse(contents(hardList).contains("还没人回答的问题"));
	}

	static List<String> contents(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++)
			l.add(text(row(lv, i), R.id.question_item_content));
		return l;
	}

	@Test
	public void q1WithTheServerDownTheErrorViewShowsAndATapReloads() throws Exception {
		loginAs(name("qd"));
		ask(user("qa"), "服务器恢复后的问题", 7, 2, 0);
		String real = HttpUtils.question_list;
		int dead;
		// Binds a free port and closes it at once, so nothing listens there and the list request
		// is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		HttpUtils.question_list = "http://127.0.0.1:" + dead + "/explore/api/question_list/";
		QuestionActivity q;
		try {
			q = questionTab();
			assertTrue(waitFor(() -> q.findViewById(R.id.common_view_question).getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, q.findViewById(R.id.viewpageQues).getVisibility());
		} finally {
			// Restored in finally so the reload tapped below, and later tests, reach the real
			// server even if the first load fails differently.
			HttpUtils.question_list = real;
		}
		// The tap on the error view reloads from the restored address. This is what makes the view
		// hide and rows appear.
		click(q, R.id.common_view_question);
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		assertEquals(View.GONE, q.findViewById(R.id.common_view_question).getVisibility());
		assertEquals("服务器恢复后的问题", text(row(newest, 0), R.id.question_item_content));
	}

	/** A question whose text has an attachment tag left open shows in the list with the tag taken out. */
	@Test
	public void q1AnOpenAttachTagIsTakenOutOfTheRow() throws Exception {
		loginAs(name("qv"));
		ask(user("qa"), "请看下面这张图片里的题目[attach]", 7, 2, 0);
		RTPullListView newest = pages(questionTab()).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		assertEquals("请看下面这张图片里的题目", text(row(newest, 0), R.id.question_item_content));
	}

	// ------------------------------------------------------------------ Q2 filter

	/** The filter's local grade table: a row updated takes its new grade id. */
	@Test
	public void q2AGradeRowOfTheLocalTableUpdates() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		long row = db.insertGradeData(7, "初一");
		assertTrue(db.updateGradeData(row, 8));
		// Column 1 holds the grade id.
		Cursor c = db.fetchGradeData("_id=" + row);
		assertEquals(8, c.getInt(1));
		c.close();
		db.close();
	}

	@Test
	public void q2FilterByGradeAndSubjectReloadsEveryList() throws Exception {
		StubServer.User a = user("qa");
		loginAs(name("qf"));
		ask(a, "初一数学悬赏题", 7, 2, 15);
		ask(user("qa"), "初一语文题", 7, 1, 15);
		ask(user("qa"), "高一数学题", 10, 2, 15);
		QuestionActivity q = questionTab();
		assertEquals("全部问题", text(q, R.id.common_title_name));
		click(q, R.id.common_title_name);
		QuestionDialog d = (QuestionDialog) dialog();
		pick((ListView) d.findViewById(R.id.dialog_subject_grade), d.gradeAdapter.arrayKey, "7");
		pick(d.mCouseList, d.courseAdapter.arrayKey, "2");
		assertEquals("初一数学", text(q, R.id.common_title_name));
		// The choice is stored, with "0" as the default when nothing is chosen.
		assertEquals("7", Preference.getStringPreferences(q, QuestionPreference.ONE_KEY_GRADE_ID, "0"));
		assertEquals("2", Preference.getStringPreferences(q, QuestionPreference.ONE_KEY_COURSE_ID, "0"));
		ViewGroup tabs = (ViewGroup) q.findViewById(R.id.radioGroupType);
		// Every tab reloads under the filter, and each row shows the chosen grade and subject.
		for (int p = 0; p < 3; p++) {
			tabs.getChildAt(p).performClick();
			RTPullListView lv = pages(q).get(p);
			assertTrue(waitFor(() -> rows(lv) > 0));
			settle();
			List<String> c = contents(lv);
			assertTrue(c.contains("初一数学悬赏题"));
			assertFalse(c.contains("初一语文题"));
			assertFalse(c.contains("高一数学题"));
			for (int i = 0; i < rows(lv); i++)
				assertEquals("初一数学", text(row(lv, i), R.id.question_item_subject));
		}
	}

	// ------------------------------------------------------------------ Q3 ask

	static AskQuesActivity askScreen() {
		QuestionActivity q = questionTab();
		click(q, R.id.common_title_right_text);
		AskQuesActivity ask = next(q, AskQuesActivity.class);
		settle();
		return ask;
	}

	static void chooseGradeCourse(AskQuesActivity ask) {
		click(ask, R.id.common_title_name);
		QuestionDialog d = (QuestionDialog) dialog();
		pick((ListView) d.findViewById(R.id.dialog_subject_grade), d.gradeAdapter.arrayKey, "7");
		pick(d.mCouseList, d.courseAdapter.arrayKey, "2");
	}

	static void chooseReward(AskQuesActivity ask, int pos) {
		click(ask, R.id.buttonIntegral);
		AdapterView<?> offers = (AdapterView<?>) ask.findViewById(R.id.question_horizon_listview);
		offers.performItemClick(null, pos, pos);
	}

	/** A picture from the camera, through the crop screen. */
	static void cameraPicture(Activity ask) throws Exception {
		// Without mounted external storage there is no place for the camera's output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(ask, R.id.answer_camera);
		Dialog select = dialog();
		((ListView) select.findViewById(R.id.reporter_listview)).performItemClick(null, 0, 0);
		Intent camera = shadowOf(ask).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo to the file the capture intent asked for, before its result is
		// delivered.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(png(64, 48));
		}
		// The camera result starts the crop screen. The crop screen's own result is then handed
		// back to the ask screen.
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(ask).getNextStartedActivity();
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		click(crop, R.id.okBtn);
		assertTrue(crop.isFinishing());
		shadowOf(ask).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	/** A voice, the button held for 1.5 s until the touch ends with end (the device's recorder leaves its file behind). */
	static void voice(Activity ask, int end) throws Exception {
		click(ask, R.id.button_selvoice);
		View rec = ask.findViewById(R.id.button_record);
		long t = SystemClock.uptimeMillis();
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The button is held for 1.5 s of idle time, then released with UP or taken away with
		// CANCEL.
		idleFor(1500);
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, end, 1, 1, 0));
		try (FileOutputStream f = new FileOutputStream(com.df.global.Global.getDataDir() + "ask_record.mp4")) {
			f.write("recorded voice".getBytes());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void q3AskWithPictureVoiceGradeAndReward() throws Exception {
		StubServer.User me = loginAs(name("qk"));
		AskQuesActivity ask = askScreen();
		type(ask, R.id.ask_question_content, "这道几何题怎么证明?");
		chooseGradeCourse(ask);
		assertEquals("初一数学", text(ask, R.id.common_title_name));
		chooseReward(ask, 4); // 10 coins

		cameraPicture(ask);
		voice(ask, MotionEvent.ACTION_UP);

		click(ask, R.id.answer_send);
		assertTrue(waitFor(() -> ask.isFinishing()));
		assertEquals("发送成功", toast());
		Store.Question mine = null;
		for (Store.Question x : server.questions.values())
			if (x.published_uid == me.uid)
				mine = x;
		assertNotNull(mine);
		assertEquals("这道几何题怎么证明?", mine.question_content);
		assertEquals(7, mine.grade_id);
		assertEquals(2, mine.subject_id);
		// The reward of 10 is taken from a starting balance of 20: 20 - 10 = 10, both on the
		// server and in Var.user.
		assertEquals(10, mine.integral);
		assertEquals(10, me.integral);
		assertEquals(10, Var.user.integral);
		int images = 0, voices = 0;
		for (Store.Attach x : server.attachments.values())
			if (x.item_type.equals("questions") && x.item_id == mine.question_id) {
				images += x.is_image;
				voices += x.is_audio;
			}
		assertEquals(1, images);
		assertEquals(1, voices);

		// it heads the newest list
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		assertEquals("这道几何题怎么证明?", text(row(newest, 0), R.id.question_item_content));
	}

	/** A touch the system takes from the record button ends the recording as a release does; deleting the picture keeps the voice. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void q3CancelledRecordTouchStopsAndDeletingThePictureKeepsTheVoice() throws Exception {
		loginAs(name("qc"));
		AskQuesActivity ask = askScreen();
		voice(ask, MotionEvent.ACTION_CANCEL);
		TextView clock = (TextView) ask.findViewById(R.id.textView_voice);
		// After the cancelled touch the clock stops advancing and is hidden.
		String at = clock.getText().toString();
		idleFor(1000);
		assertEquals(at, clock.getText().toString());
		assertFalse(clock.isShown());
		cameraPicture(ask);
		click(ask, R.id.answer_show_pic);
		dialog().findViewById(R.id.btnOk).performClick();
		assertEquals(View.GONE, ask.findViewById(R.id.answer_show_pic).getVisibility());
		// Removing the picture leaves the recording's file and its view in place.
		assertTrue(new File(com.df.global.Global.getDataDir() + "ask_record.mp4").exists());
		assertEquals(View.VISIBLE, ask.findViewById(R.id.view_recordres).getVisibility());
	}

	/** The crop screen: left and come back to, it still turns the picture; closing, it keeps it drawable until it goes. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void q3CropScreenTurnsAfterComingBackAndKeepsThePictureWhileClosing() throws Exception {
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream f = new FileOutputStream(shot)) {
			f.write(png(64, 48));
		}
		Intent open = new Intent().putExtra("PATH", shot.getPath());
		ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, open).setup();
		// A full stop-and-restart round trip before the turn. Turning right swaps 64x48 to a width
		// of 48.
		c.pause().stop().restart().start().resume();
		click(c.get(), R.id.rotateRight);
		assertEquals(48, ((Bitmap) ReflectionHelpers.getField(c.get().findViewById(R.id.crop_image), "bitmap")).getWidth());
		c = Robolectric.buildActivity(CropImageActivity.class, open).setup();
		View crop = c.get().findViewById(R.id.crop_image);
		click(c.get(), R.id.cancelBtn);
		assertTrue(c.get().isFinishing());
		assertFalse(((Bitmap) ReflectionHelpers.getField(crop, "bitmap")).isRecycled()); // the exit animation draws it
		c.pause().stop().destroy();
		assertTrue(((Bitmap) ReflectionHelpers.getField(crop, "bitmap")).isRecycled());
	}

	@Test
	public void q3RefusalsLoggedOutAndNoGradeOrSubject() throws Exception {
		// An empty user written out means no one is logged in, so asking leads to the login
		// screen.
		Var.user = new UserInfo();
		Var.writeUser();
		QuestionActivity q = questionTab();
		click(q, R.id.common_title_right_text);
		next(q, LoginActivity.class);

		StubServer.User me = loginAs(name("qn"));
		AskQuesActivity ask = askScreen();
		type(ask, R.id.ask_question_content, "没有选年级的问题");
		// Without a grade and subject the send is refused, even with text typed.
		click(ask, R.id.answer_send);
		settle();
		assertEquals("请选择年级和科目", toast());
		assertFalse(ask.isFinishing());
		// With a grade and subject chosen, empty text is refused next.
		type(ask, R.id.ask_question_content, "");
		chooseGradeCourse(ask);
		click(ask, R.id.answer_send);
		assertEquals("内容不能为空", toast());
		for (Store.Question x : server.questions.values())
			assertFalse(x.published_uid == me.uid);
	}

	@Test
	public void q3RewardOverTheBalanceAsksToEarnCoins() throws Exception {
		StubServer.User me = loginAs(name("qg"));
		// A balance of 5 under a reward of 10 makes the send refuse.
		me.integral = 5;
		AskQuesActivity ask = askScreen();
		assertEquals(5, Var.user.integral);
		type(ask, R.id.ask_question_content, "悬赏比金币多的问题");
		chooseGradeCourse(ask);
		chooseReward(ask, 4); // 10 coins
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the question waits in a nested loop: sent from a UI thread that can run one
		Handler ui = nestedUi(() -> ask.findViewById(R.id.answer_send).performClick());
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的金币数不足，快去看看怎么获取金币吧", shadowOf(d).getMessage().toString());
		// Clicked on the same UI thread that waits in the nested loop, so the loop can return.
		ui.post(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(waitFor(() -> ask.isFinishing() && shadowOf(ask).peekNextStartedActivity() != null));
		Intent gold = shadowOf(ask).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), gold.getComponent().getClassName());
		assertTrue(gold.getBooleanExtra("TYPE", false));
		settle();
		for (Store.Question x : server.questions.values())
			assertFalse(x.published_uid == me.uid);
		// Neither the server nor the local copy is charged for a refused question.
		assertEquals(5, me.integral);
		assertEquals(5, Var.user.integral);
	}

	// ------------------------------------------------------------------ Q4 view

	@Test
	public void q4OpenAQuestionWithItsAnswersBestFirstAndMoreOnTheFooter() throws Exception {
		StubServer.User a = user("qa"), b = user("qb"), c = user("qc");
		long qid = askWithMedia(a, "有很多回答的问题", 5);
		for (int i = 0; i < 10; i++)
			answer(b, qid, "普通回答" + i);
		post(a, "question/api/set_best_answer/", "answer_id", "" + answer(c, qid, "最好的回答"));
		loginAs(name("qv"));
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		clickRow(newest, 0);
		AnswerActivity ans = next(q, AnswerActivity.class);
		ListView lv = (ListView) ans.findViewById(R.id.answewr_listview);
		// 11 rows are the question head plus the first 10 of 11 answers. After the footer, 12 rows
		// hold all of them and the footer is removed.
		assertTrue(waitFor(() -> rows(lv) == 11));
		View head = row(lv, 0);
		assertEquals("有很多回答的问题", text(head, R.id.answer_list_title_content));
		assertEquals("初一数学", text(head, R.id.answer_list_title_subject));
		assertEquals(View.VISIBLE, head.findViewById(R.id.answer_list_title_image).getVisibility());
		assertEquals(View.VISIBLE, head.findViewById(R.id.viewPlaySound).getVisibility());
		assertEquals(View.VISIBLE, ans.findViewById(R.id.viewBottom).getVisibility());
		footer(lv).performClick();
		assertTrue(waitFor(() -> rows(lv) == 12));
		// Once all answers are loaded, the best answer sits right under the head, ahead of the 10
		// older ones.
		assertEquals("最好的回答", text(row(lv, 1), R.id.answer_list_content));
		assertEquals(0, lv.getFooterViewsCount());

		// the asker gets no answer button
		StubServer.User me = loginAs(name("qm"));
		long own = ask(me, "我自己的问题", 7, 2, 0);
		AnswerActivity mine = start(AnswerActivity.class, AnswerActivity.createIntent(RuntimeEnvironment.getApplication(), own, null, null));
		// One row is the head alone: the question has no answers.
		assertTrue(waitFor(() -> rows((ListView) mine.findViewById(R.id.answewr_listview)) == 1));
		assertEquals(View.GONE, mine.findViewById(R.id.viewBottom).getVisibility());
	}

	// ------------------------------------------------------------------ Q5 delete

	static AnswerActivity openTop(QuestionActivity q) {
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		clickRow(newest, 0);
		AnswerActivity ans = next(q, AnswerActivity.class);
		ListView lv = (ListView) ans.findViewById(R.id.answewr_listview);
		assertTrue(waitFor(() -> rows(lv) > 0));
		settle();
		return ans;
	}

	@Test
	public void q5DeleteMyUnansweredQuestion() throws Exception {
		StubServer.User me = loginAs(name("qx"));
		long qid = ask(me, "要删除的问题", 7, 2, 5);
		// Starting at 20, a reward of 5 leaves 15. Deleting while unanswered gives it back, to 20.
		assertEquals(15, server.user(me.uid).integral);
		AnswerActivity ans = openTop(questionTab());
		View head = row((ListView) ans.findViewById(R.id.answewr_listview), 0);
		View del = head.findViewById(R.id.btnDel);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		dialog().findViewById(R.id.btnOk).performClick();
		assertTrue(waitFor(() -> question(qid) == null));
		assertTrue(waitFor(() -> ans.isFinishing()));
		assertEquals(20, server.user(me.uid).integral);

		// with an answer there is no delete
		long answered = ask(me, "有人回答的问题", 7, 2, 0);
		answer(user("qb"), answered, "回答");
		AnswerActivity other = openTop(questionTab());
		assertEquals(View.GONE, row((ListView) other.findViewById(R.id.answewr_listview), 0).findViewById(R.id.btnDel).getVisibility());
	}

	// ------------------------------------------------------------------ Q6 donate

	/** The donation dialog of the newest list's top question, from its row's "more". */
	static Dialog donation(RTPullListView newest) throws Exception {
		assertTrue(waitFor(() -> rows(newest) > 0));
		tap(row(newest, 0).findViewById(R.id.viewQuesEx));
		share(1);
		return dialog();
	}

	@Test
	public void q6DonateCoinsToAnUnsolvedQuestion() throws Exception {
		StubServer.User a = user("qa");
		long qid = ask(a, "请大家帮忙的问题", 7, 2, 0);
		StubServer.User me = loginAs(name("qg"));
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		Dialog don = donation(newest);
		don.findViewById(R.id.donation_four).performClick();
		assertTrue(waitFor(() -> question(qid).donation == 4));
		// 20 - 4 = 16 after giving 4 coins.
		assertEquals(16, server.user(me.uid).integral);
		assertTrue(waitFor(() -> !don.isShowing()));
		boolean noticed = false;
		for (Store.Notification n : server.notifications.values())
			noticed |= n.recipient_uid == a.uid && n.action_type == 124 && n.question_id == qid;
		assertTrue(noticed);
	}

	@Test
	public void q6RefusedWhenSolvedOrTooFewCoins() throws Exception {
		StubServer.User a = user("qa");
		long qid = ask(a, "金币不够的捐助", 7, 2, 0);
		StubServer.User me = loginAs(name("qg"));
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		Dialog don = donation(newest);
		// The first gift of 12 leaves 8. The second gift of 12 is more than 8 and is refused, with
		// the dialog left open.
		don.findViewById(R.id.donation_twlve).performClick();
		assertTrue(waitFor(() -> question(qid).donation == 12));
		assertTrue(waitFor(() -> !don.isShowing())); // the app's answer closes it first
		// Shown again because the app closed it after the first gift.
		don.show();
		don.findViewById(R.id.donation_twlve).performClick();
		settle();
		assertEquals("金币不足", toast());
		assertEquals(12, question(qid).donation);
		assertEquals(8, server.user(me.uid).integral);
		assertTrue(don.isShowing());

		long solved = ask(a, "已经解决了", 7, 2, 0);
		post(a, "question/api/set_best_answer/", "answer_id", "" + answer(user("qb"), solved, "答"));
		newest.setSelection(0); // scrolled back to the top, where a pull starts
		pull(newest);
		assertTrue(waitFor(() -> text(row(newest, 0), R.id.question_item_content).equals("已经解决了")));
		tap(row(newest, 0).findViewById(R.id.viewQuesEx));
		Dialog sh = dialog();
		share(1);
		assertEquals("问题已解决，不需捐助", shown());
		assertFalse(sh.isShowing());
		assertEquals(0, question(solved).donation);
	}

	// ------------------------------------------------------------------ Q7 invite

	@Test
	public void q7InviteFansToAnswer() throws Exception {
		StubServer.User me = loginAs(name("qi"));
		// The loop only grows ten, so it starts at 10 even for uid 0. Uid 10 gives 100, because
		// the test is "<=", not "<".
		long ten = 10;
		while (ten <= me.uid)
			ten *= 10;
		// ten is the smallest power of ten above the asker's uid, so ten + uid ends in the uid's
		// digits. For uid 37, ten is 100 and 136 is marked used, one below 137.
		server.usedId("user", ten + me.uid - 1); // the first fan's uid ends with the asker's
		StubServer.User f1 = user("qf"), f2 = user("qf");
		post(f1, "follow/api/follow/", "friend_uid", "" + me.uid);
		post(f2, "follow/api/follow/", "friend_uid", "" + me.uid);
		long qid = ask(me, "邀请粉丝回答的问题", 7, 2, 0);
		AnswerActivity ans = openTop(questionTab());
		click(ans, R.id.common_title_right_image);
		// Slot 2 of the title's dialog, then slot 1 of the latest dialog, lead to the fan list.
		share(2);
		share(1);
		ActFriend fans = next(ans, ActFriend.class);
		ListView lv = (ListView) fans.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> rows(lv) == 2));
		clickRow(lv, 0);
		clickRow(lv, 1);
		click(fans, R.id.buttonOK);
		assertTrue(waitFor(() -> invited(qid, f1) && invited(qid, f2)));
		settle();
		assertEquals("已邀请2位好友回答", toast());
		// Exactly one invite of type 104 for each chosen fan, and no more.
		assertEquals(2, server.notifications.values().stream().filter(n -> n.action_type == 104 && n.question_id == qid).count());
	}

	static boolean invited(long qid, StubServer.User u) {
		for (Store.Notification n : server.notifications.values())
			if (n.recipient_uid == u.uid && n.action_type == 104 && n.question_id == qid)
				return true;
		return false;
	}

	// ------------------------------------------------------------------ Q8 report

	@Test
	public void q8ReportAQuestion() throws Exception {
		long qid = ask(user("qa"), "需要举报的问题", 7, 2, 0);
		StubServer.User me = loginAs(name("qr"));
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		tap(row(newest, 0).findViewById(R.id.viewQuesEx));
		share(5);
		ListView reasons = (ListView) dialog().findViewById(R.id.reporter_listview);
		// The reason sent is entry 1 of report_content, the same index as the row clicked.
		reasons.performItemClick(null, 1, 1);
		String reason = q.getResources().getStringArray(R.array.report_content)[1];
		Store.Report[] got = new Store.Report[1];
		assertTrue(waitFor(() -> {
			for (Store.Report r : server.reports.values())
				if (r.uid == me.uid)
					got[0] = r;
			return got[0] != null;
		}));
		assertEquals("question", got[0].type);
		assertEquals("" + qid, got[0].target_id);
		assertEquals(reason, got[0].reason);
		// The reported address is mainUrl + "question/" + the question id.
		assertEquals(HttpUtils.mainUrl + "question/" + qid, got[0].url);
	}

	// ------------------------------------------------------------------ Q9 picture and voice

	@Test
	public void q9PictureFullScreenAndVoicePlays() throws Exception {
		long qid = askWithMedia(user("qa"), "带图片和语音的问题", 0);
		loginAs(name("qp"));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mp, sh) -> players.add(sh));
		QuestionActivity q = questionTab();
		RTPullListView newest = pages(q).get(0);
		assertTrue(waitFor(() -> rows(newest) > 0));
		View r0 = row(newest, 0);
		// Rows with a voice create no player until a voice plays.
		assertEquals(0, players.size()); // rows with a voice hold no player until one plays
		tap(r0.findViewById(R.id.question_item_image));
		String thumb = attachUrl(qid, true);
		Intent big = shadowOf(q).getNextStartedActivity();
		assertEquals(DragActivity.class.getName(), big.getComponent().getClassName());
		// The full picture's address is the thumbnail's with the "170x110_" prefix removed.
		assertEquals(thumb.replace("170x110_", ""), big.getStringExtra("PATH"));
		DragActivity drag = Robolectric.buildActivity(DragActivity.class, big).setup().get();
		ImageView img = (ImageView) drag.findViewById(R.id.img);
		assertTrue(waitFor(() -> drag.findViewById(R.id.display_loading_image).getVisibility() == View.GONE));
		android.graphics.Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Shown at the uploaded 40x20. Turning left swaps it to 20x40.
		assertEquals(40, shown.getWidth());
		assertEquals(20, shown.getHeight());
		click(drag, R.id.left);
		android.graphics.Bitmap turned = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());

		String voice = attachUrl(qid, false);
		// The 3000 ms length is keyed to the cache file the row plays from, which makes the "3\""
		// label below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Ele.getFileCacheMenu(voice, "file_cache")),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(r0.findViewById(R.id.viewPlaySound));
		assertTrue(waitFor(() -> PlaySoundView.instance != null));
		assertEquals("3\"", text(r0.findViewById(R.id.viewPlaySound), R.id.textViewTime));
		assertTrue(new File(Ele.getFileCacheMenu(voice, "file_cache")).exists());
		// 3100 ms passes the 3000 ms length, so playback ends, the instance is cleared and the
		// single player ends.
		idleFor(3100);
		assertNull(PlaySoundView.instance);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	/** A picture at a secure web address opens as one at a plain address does: here from the viewer's cache. */
	@Test
	public void q9SecureAddressOpens() throws Exception {
		String url = "https://www.study-app.example/uploads/question/big.png";
		// With the file already in the viewer's cache, nothing is fetched from the address.
		File cached = new File(Ele.getFileCacheMenu(url, DragActivity.img_menu));
		cached.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(cached)) {
			f.write(png(40, 20));
		}
		DragActivity drag = Robolectric.buildActivity(DragActivity.class, new Intent().putExtra("PATH", url)).setup().get();
		settle();
		assertFalse(drag.isFinishing());
		assertEquals(40, ((BitmapDrawable) ((ImageView) drag.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
	}
}
