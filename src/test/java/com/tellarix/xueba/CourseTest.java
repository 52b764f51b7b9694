package com.tellarix.xueba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.main.InitActivity;
import com.data.model.CourseVideo;
import com.data.model.Youku;
import com.df.global.Global;
import com.df.global.VideoPlayerEx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellarix.server.Store;
import com.tellarix.server.StubServer;

/** Course videos, downloads and watch history (C1-C8), from Home's courses tab. */
public class CourseTest extends Harness {
	/**
	 * A list that stays safe to read while the player's callbacks may still add to it.
	 */
	static final List<String> played = new java.util.concurrent.CopyOnWriteArrayList<String>();

	static ActivityCourse coursesTab() {
		return coursesTab(-1);
	}

	/** Home's courses tab, reached from the launcher as a user does, grade index saved by an earlier choice (-1 none). */
	static ActivityCourse coursesTab(int grade) {
		// The saved grade, subject and textbook choices, which the courses tab restores when it is
		// created.
		com.data.model.LocalInfo.ins.tutorGradeIndex = grade;
		com.data.model.LocalInfo.ins.tutorSubjectIndex = 0;
		com.data.model.LocalInfo.ins.tutorTypeIndex = 0;
		Activity splash = start(InitActivity.class);
		settle();
		// Gives the splash screen time to move on to Home.
		idleFor(2000);
		HomeActivity home = next(splash, HomeActivity.class);
		settle();
		click(home, R.id.tab_course);
		ActivityCourse act = (ActivityCourse) tab(home);
		settle();
		return act;
	}

	/**
	 * The device side of playing: wifi, a decoder that takes any source as 2 s of 320x240 video
	 * (noting what it was given), and the surface once the window shows.
	 */
	static void device(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
				: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? ni
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		played.clear();
		ActDownManage.inst = null; // statics of a download screen left by an earlier test
		ActDownManage.currentTask.clear();
		// Download notifications keep a static instance too, reset for the same reason.
		ReflectionHelpers.setStaticField(com.data.model.NotiProc.class, "inst", null);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// Notes each source the app hands the decoder, then reports 2000 ms for it, matching
			// segments() at 2 s each.
			played.add((String) ReflectionHelpers.getField(ds, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(2000, 100);
		});
		ShadowMediaPlayer.setCreateListener((mp, sh) -> {
			// Gives every player a 320x240 video size, so it can size its surface.
			ReflectionHelpers.setField(sh, "videoWidth", 320);
			ReflectionHelpers.setField(sh, "videoHeight", 240);
			ReflectionHelpers.setField(sh, "mediaInfo", new ShadowMediaPlayer.MediaInfo(2000, 100));
		});
	}

	/** The player from did start, with its surface created. */
	static ActivityController<ActivityVideo> player(Activity from) {
		ActivityController<ActivityVideo> c = Robolectric.buildActivity(ActivityVideo.class, shadowOf(from).getNextStartedActivity()).setup();
		SurfaceView sv = (SurfaceView) c.get().findViewById(R.id.surfaceVideo);
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
		// Iterates over a copy, so callbacks that register or unregister while running do not
		// break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
			cb.surfaceCreated(h);
		settle();
		return c;
	}

	/** C4's player on a screen of its own, its surface created, with device() (each segment 2 s). */
	static VideoPlayerEx playerWidget(CheckBox play) {
		device(true);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(a);
		SurfaceView sv = new SurfaceView(a);
		root.addView(sv, new LinearLayout.LayoutParams(320, 240));
		root.addView(play);
		a.setContentView(root);
		VideoPlayerEx p = new VideoPlayerEx(a, sv, new SeekBar(a), play, new TextView(a), null, null, null);
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
			cb.surfaceCreated(h);
		return p;
	}

	static List<Youku.File> segments(String... urls) {
		List<Youku.File> l = new ArrayList<Youku.File>();
		for (String u : urls) {
			Youku.File f = new Youku.File();
			f.url = u;
			// 2 seconds per segment, matching the 2000 ms the decoder reports.
			f.time = 2;
			l.add(f);
		}
		return l;
	}

	static MediaPlayer active(VideoPlayerEx p) {
		return ReflectionHelpers.getField(p, "mediaPlayer");
	}

	/** The device's part: the playing segment is all buffered (the player then preloads the next). */
	static void buffered(VideoPlayerEx p) {
		MediaPlayer mp = active(p);
		((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener")).onBufferingUpdate(mp, 100);
		idleFor(200);
	}

	static void tapRow(ListView lv, int pos) {
		// Builds a fresh row, since the list is never laid out.
		View v = lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses row pos and answers the delete popup with its left ("删除") choice. */
	static void deleteRow(ListView lv, int pos) {
		View v = lv.getAdapter().getView(pos, null, lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, v, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_left).performClick();
		settle();
	}

	static int rowOf(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((CourseVideo) lv.getAdapter().getItem(i)).view_name))
				return i;
		throw new AssertionError("no row " + name);
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((CourseVideo) lv.getAdapter().getItem(i)).view_name);
		return out;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Store.CourseNode video(String title) {
		for (Store.CourseNode n : server.courseVideos.values())
			if (n.view_name.equals(title))
				return n;
		throw new AssertionError(title);
	}

	@Test
	public void c1BrowseShowsTheServersVideosMostViewedFirst() {
		loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		assertEquals("微课", act.textViewTit.getText().toString());
		List<String> shown = names(act.listViewCourse);
		assertEquals(server.courseVideos.size(), shown.size());
		// Each row has at least the view count of the row after it.
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.toString(), video(shown.get(i - 1)).view_count >= video(shown.get(i)).view_count);
	}

	@Test
	public void c2c3FilterByGradeSubjectTextbookThenChapter() {
		loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		// Indexes into the grade, subject and textbook lists; the dialog closes after the third
		// pick.
		assertFalse(choose(act, 0, 2, 1).isShowing()); // 初一上册, 数学, 人教版
		assertEquals("初一上册数学人教版", act.textViewTit.getText().toString());
		assertEquals(0, com.data.model.LocalInfo.ins.tutorGradeIndex);
		assertEquals(2, com.data.model.LocalInfo.ins.tutorSubjectIndex);
		assertEquals(1, com.data.model.LocalInfo.ins.tutorTypeIndex);
		List<String> shown = names(act.listViewCourse);
		assertEquals(4, shown.size());
		for (String t : shown) {
			Store.CourseNode n = video(t);
			assertTrue(t, n.grade_id == 7 && n.term == 1 && n.subject_id == 2 && n.type_id == 1);
		}
		// C3: the chapter list of that choice, with its "all" row first; a lesson narrows the list
		click(act, R.id.textViewCourse);
		ActivityCourseNode node = next(act, ActivityCourseNode.class);
		settle();
		assertEquals("初一上册数学", node.lmv.lve.get(0).info_name);
		assertEquals("第一章 有理数", node.lmv.lve.get(1).info_name);
		// Row 0 is the "all" row, and row 1 a chapter heading that selects nothing.
		tapRow(node.listViewCourse, 1); // a chapter heading: nothing
		assertFalse(node.isFinishing());
		tapRow(node.listViewCourse, 2); // 1.1 正数和负数
		settle();
		assertTrue(node.isFinishing());
		assertEquals("1.1 正数和负数", act.textView1.getText().toString());
		shown = names(act.listViewCourse);
		assertTrue(shown.toString(), shown.contains("正数和负数") && shown.contains("正数和负数例题精讲") && !shown.contains("整式的概念"));
		for (String t : shown)
			assertEquals(t, 1, video(t).parent_id);
	}

	/** A chapter tree node of 初一下册 数学 人教版 (term 2, which the seed leaves empty). */
	static Store.CourseNode node(long iid, long parent, String name) {
		Store.CourseNode n = new Store.CourseNode();
		n.iid = iid;
		n.parent_id = parent;
		n.info_name = name;
		n.grade_id = 7;
		n.subject_id = 2;
		n.type_id = 1;
		n.term = 2;
		return n;
	}

	/** C3 for 初一下册: only that term's chapters, one without lessons too; its video's chapter page the same. */
	@Test
	public void c3ChaptersOfTheChosenTermKeepAChapterWithoutLessons() {
		loginAs(name("ke"));
		Store.CourseNode v = node(1002, 1001, "6.1 普查");
		v.vid = 1000;
		v.teacher_id = 101;
		v.video_id = "xb_v2";
		v.view_name = "普查和抽样调查";
		// Term 2 is empty in the seed, so these nodes are all it has: one chapter without lessons,
		// and one with a single lesson.
		server.courseNodes.put(1000L, node(1000, 0, "第五章 期中复习"));
		server.courseNodes.put(1001L, node(1001, 0, "第六章 数据的收集"));
		server.courseNodes.put(1002L, node(1002, 1001, "6.1 普查"));
		server.courseVideos.put(1000L, v);
		try {
			ActivityCourse act = coursesTab(1); // 初一下册
			device(true);
			click(act, R.id.textViewCourse);
			ActivityCourseNode picker = next(act, ActivityCourseNode.class);
			settle();
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < picker.lmv.lve.size(); i++)
				rows.add(picker.lmv.lve.get(i).info_name);
			assertEquals(java.util.Arrays.asList("初一下册全部科目", "第五章 期中复习", "第六章 数据的收集", "6.1 普查"), rows);
			tapRow(act.listViewCourse, rowOf(act.listViewCourse, v.view_name));
			ActivityVideo p = player(act).get();
			// The chapter page lists the video's chapter, then the video itself.
			assertEquals(2, p.lvChapterNode.size());
			assertEquals("第六章 数据的收集", p.lvChapterNode.lve.get(0).info_name);
			assertEquals(v.vid, p.lvChapterNode.lve.get(1).vid);
		} finally {
			// Removes the added rows, so later tests see the seed alone.
			server.courseNodes.keySet().removeAll(java.util.Arrays.asList(1000L, 1001L, 1002L));
			server.courseVideos.remove(1000L);
		}
	}

	/** Picks a grade, a subject and a textbook in the title's dialog; returns the dialog. */
	static Dialog choose(ActivityCourse act, int grade, int subject, int type) {
		click(act, R.id.textViewTit);
		Dialog d = ShadowDialog.getLatestDialog();
		tapRow((ListView) d.findViewById(R.id.listGrade), grade);
		tapRow((ListView) d.findViewById(R.id.listSubject), subject);
		tapRow((ListView) d.findViewById(R.id.listType), type);
		settle();
		return d;
	}

	/** A subject placed past its own count of textbooks (英语 has 2) is the one a new courses screen restores. */
	@Test
	public void c2TheChosenSubjectIsRestored() {
		loginAs(name("ke"));
		choose(coursesTab(), 0, 3, 1); // 初一上册, 英语, 人教版
		assertEquals("初一上册英语人教版", start(ActivityCourse.class).textViewTit.getText().toString());
	}

	static Store.WatchRecord record(StubServer.User u, long vid) {
		for (Store.WatchRecord w : server.watchRecords.values())
			if (w.user_id == u.uid && w.vid == vid)
				return w;
		return null;
	}

	static String segment(String videoId, int i) {
		return server.root() + "uploads/video/" + videoId + "_" + i + ".mp4";
	}

	@Test
	public void c4WatchPlaysTheSegmentsAndRecordsThePosition() {
		StubServer.User u = loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		device(true);
		Store.CourseNode n = video("正数和负数");
		int views = n.view_count;
		tapRow(act.listViewCourse, rowOf(act.listViewCourse, n.view_name));
		ActivityController<ActivityVideo> c = player(act);
		ActivityVideo v = c.get();
		assertEquals("即将播放 正数和负数", v.textViewVideoName.getText().toString());
		// the info page: the teacher (a view counted), the chapter page shown first
		assertEquals(server.users.get(n.teacher_id).user_name, text(v.viewCourse.getView(), R.id.textViewTeacher));
		// Opening the player counted one view.
		assertEquals(views + 1, n.view_count);
		assertTrue(v.lvChapterNode.size() > 0);
		click(v, R.id.imageViewMidPlay);
		settle();
		idleFor(200);
		assertEquals(segment("xb_v1", 0), played.get(0));
		assertTrue(v.ButtonPlay.isChecked());
		idleFor(1500);
		// 200 + 1500 ms played shows as 00:01, out of a total of 00:04 (two 2 s segments).
		assertEquals("00:01  00:04", v.textTime.getText().toString());
		// The elapsed 2.7 s is past the first segment's 2 s, so the second has taken over.
		idleFor(1000); // the first segment ends, the second plays on
		assertTrue(played.toString(), played.contains(segment("xb_v1", 1)));
		assertTrue(v.video.getCurrentPosition() >= 2000);
		// full screen and back
		click(v, R.id.ButtonFullScreen);
		assertEquals(View.GONE, v.viewHead.getVisibility());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.getRequestedOrientation());
		click(v, R.id.ButtonFullScreen);
		assertEquals(View.VISIBLE, v.viewHead.getVisibility());
		// recommendations (other teachers) and comments
		v.radioGroup1.getChildAt(2).performClick();
		settle();
		assertTrue(v.lvRecommend.size() > 0);
		for (int i = 0; i < v.lvRecommend.size(); i++)
			assertNotEquals(n.teacher_id + "", v.lvRecommend.lve.get(i).teacher_id);
		v.radioGroup1.getChildAt(3).performClick();
		settle();
		assertTrue(server.calls.get(server.calls.size() - 1).startsWith("tutor/api/teacher_comment/"));
		long at = v.video.getCurrentPosition();
		// Destroying the player saves the record at the position it reached.
		c.pause().stop().destroy();
		settle();
		Store.WatchRecord w = record(u, n.vid);
		assertNotNull(w);
		assertEquals(at, w.view_pos);
		assertEquals(0, w.is_finish);
	}

	/** C4's segments: a seek into the preloaded next one, a later preload, a failed preload. */
	@Test
	public void playerSeeksIntoThePreloadedSegmentAndKeepsItsPlace() {
		CheckBox play = new CheckBox(RuntimeEnvironment.getApplication());
		VideoPlayerEx p = playerWidget(play);
		// A total of 6000 ms in three 2 s segments, started playing from 0.
		p.replay(6000, segments("s0", "s1", "s2"), true, 0);
		idleFor(200);
		buffered(p);
		// 2500 = the first segment's 2000 + 500.
		p.seekTime(2500, true); // 0.5 s into the preloaded second segment
		idleFor(100);
		assertTrue(p.getCurrentPosition() + "", p.getCurrentPosition() >= 2500);
		// paused, the third segment preloads: playback stays paused
		play.setChecked(false);
		buffered(p);
		// Each segment was given to a decoder once; preloading s2 while paused starts nothing.
		assertEquals(java.util.Arrays.asList("s0", "s1", "s2"), played);
		assertFalse(p.isPlay());
		assertFalse(play.isChecked());

		// a preload that fails leaves the playing segment playing
		p = playerWidget(new CheckBox(RuntimeEnvironment.getApplication()));
		p.replay(6000, segments("t0", "t1", "t2"), true, 0);
		idleFor(200);
		MediaPlayer first = active(p);
		buffered(p);
		// Makes the preloading player fail.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(p, "mediaPlayerOther")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idleFor(100);
		assertSame(first, active(p));
		assertTrue(p.isPlay());
		// Still within the first segment's 2000 ms.
		assertTrue(p.getCurrentPosition() + "", p.getCurrentPosition() < 2000);
	}

	/** A new list from a position, over a loaded video or a preload: its own segment loads, and plays only when asked to. */
	@Test
	public void playerReplayLoadsTheNewListAtItsPosition() {
		VideoPlayerEx p = playerWidget(new CheckBox(RuntimeEnvironment.getApplication()));
		p.replay(4000, segments("a0", "a1"), true, 0);
		idleFor(200);
		// The new list starts at 500 ms and is not asked to play.
		p.replay(4000, segments("b0", "b1"), false, 500);
		idleFor(200);
		assertEquals("b0", played.get(played.size() - 1));
		assertFalse(p.isPlay());
		assertEquals(500, p.getCurrentPosition());
		buffered(p); // b1 preloaded
		// 2500 ms falls in c1, the second 2 s segment, so c1 is loaded rather than the b1 already
		// preloaded.
		p.replay(4000, segments("c0", "c1"), true, 2500);
		idleFor(200);
		assertEquals("c1", played.get(played.size() - 1));
		assertTrue(p.isPlay());
	}

	/** More recommendations start after every row fetched, the teacher's own that are left out too. */
	@Test
	public void c4MoreRecommendationsDoNotRepeat() {
		loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		device(true);
		tapRow(act.listViewCourse, rowOf(act.listViewCourse, "正数和负数"));
		// Pages of 2 rows. The finally block puts back 20.
		com.df.global.Var.pageCount = 2; // [正数和负数 (left out), 正数和负数例题精讲], then [有理数的分类 (left out)]
		try {
			ActivityVideo v = player(act).get();
			v.radioGroup1.getChildAt(2).performClick();
			settle();
			v.lvRecommend.load(); // the footer's "加载更多"
			settle();
			assertEquals(java.util.Arrays.asList("正数和负数例题精讲"), v.lvRecommend.lve.listData.stream().map(c -> c.view_name)
					.collect(java.util.stream.Collectors.toList()));
		} finally {
			com.df.global.Var.pageCount = 20;
		}
	}

	@Test
	public void c5RateAndCommentOnAVideo() {
		StubServer.User u = loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		device(true);
		Store.CourseNode n = video("正数和负数");
		tapRow(act.listViewCourse, rowOf(act.listViewCourse, n.view_name));
		ActivityVideo v = player(act).get();
		v.radioGroup1.getChildAt(3).performClick();
		settle();
		Dialog before = ShadowDialog.getLatestDialog();
		// the comment dialog waits in a nested loop: clicked on a UI thread that can run one
		Handler ui = nestedUi(() -> v.comment.getView().findViewById(R.id.viewAddComment).performClick());
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		// Posted to that thread, which is running the dialog's loop.
		ui.post(() -> {
			((TextView) d.findViewById(R.id.editText1)).setText("例题讲得透彻");
			((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(4);
			d.findViewById(R.id.buttonOK).performClick();
		});
		assertTrue(waitFor(() -> server.teacherComments.values().stream().anyMatch(c -> c.uid == u.uid)));
		Store.TeacherComment c = server.teacherComments.values().stream().filter(x -> x.uid == u.uid).findFirst().get();
		assertEquals(n.vid, c.tid);
		assertEquals(1, c.is_video);
		assertEquals(4.0, c.rank, 0.01);
		assertEquals("例题讲得透彻", c.comment);
		ListView lv = v.lvComment.lv;
		assertTrue(waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View r = lv.getAdapter().getView(i, null, lv);
				TextView t = (TextView) r.findViewById(R.id.textViewInfo1);
				if (t != null && t.getText().toString().equals("例题讲得透彻")
						&& ((RatingBar) r.findViewById(R.id.ratingBar1)).getRating() == 4f)
					return true;
			}
			return false;
		}));
	}

	@Test
	public void c6DownloadChaptersForOfflineViewing() throws Exception {
		loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		device(true);
		Store.CourseNode n = video("正数和负数");
		File dir = new File(Youku.getFileDir() + n.vid);
		// The download dir and stored row from earlier runs are removed first, so the counts below
		// are this run's alone.
		Global.deleteFolder(dir.getPath());
		CourseVideo.m().deleteById(n.vid);
		tapRow(act.listViewCourse, rowOf(act.listViewCourse, n.view_name));
		ActivityVideo v = player(act).get();
		click(v, R.id.buttonDown);
		ActDownload dl = next(v, ActDownload.class);
		assertTrue(text(dl.getWindow().getDecorView(), R.id.textViewSpace).startsWith(",可用空间:"));
		tapRow(dl.listViewNode, rowOf(dl.listViewNode, n.view_name));
		settle();
		long size = 0;
		for (Store.Segment seg : server.videos.get(n.video_id).files)
			size += seg.size;
		assertEquals(com.df.global.Sys.getByte(size), dl.textViewSelSize.getText().toString());
		click(dl, R.id.buttonDown);
		assertTrue(dl.isFinishing());
		final long total = size;
		assertTrue(waitFor(() -> dir.exists() && CourseVideo.m().getById(n.vid).tranSize == total));
		// One file per segment, named by its index and the count of 2.
		assertEquals(2, dir.listFiles().length);
		assertEquals(size, new File(dir, "0_2").length() + new File(dir, "1_2").length());
		assertEquals(size, CourseVideo.m().getById(n.vid).fileSize);
	}

	/**
	 * Read by the server's thread while the test changes it.
	 */
	static volatile boolean slow;
	static boolean slowRouted;
	static final List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/**
	 * "slow/<file>" on the server, noting each Range asked: while slow, half the file at once, then a byte
	 * each 50 ms and never the last (a transfer to pause); else served as the server serves files.
	 */
	static void slowRoute() {
		if (slowRouted)
			return;
		slowRouted = true;
		HttpServer http = ReflectionHelpers.getField(server, "http");
		http.createContext("/slow/", ex -> {
			// 6 is the length of "/slow/".
			String path = ex.getRequestURI().getRawPath().substring(6);
			ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
			try {
				if (!slow) {
					ReflectionHelpers.callInstanceMethod(server, "serveFile", ClassParameter.from(HttpExchange.class, ex),
							ClassParameter.from(String.class, path));
					return;
				}
				byte[] d = server.files.get(path).data;
				ex.getResponseHeaders().set("Content-Type", "video/mp4");
				// The header announces the full length while fewer bytes arrive, so the client
				// keeps waiting instead of finishing.
				ex.sendResponseHeaders(200, d.length);
				OutputStream o = ex.getResponseBody();
				o.write(d, 0, d.length / 2);
				o.flush();
				// Stops one byte short, so while slow the transfer never completes.
				for (int i = d.length / 2; slow && i < d.length - 1; i++) {
					Thread.sleep(50);
					o.write(d[i]);
					o.flush();
				}
			} catch (Exception e) { // the paused app reads no more
			} finally {
				ex.close();
			}
		});
	}

	@Test
	public void c7ResumePlayOfflineAndDeleteDownloads() throws Exception {
		loginAs(name("ke"));
		ActivityCourse act = coursesTab();
		device(true);
		// a download paused earlier: its row stored, nothing fetched yet
		Store.CourseNode n = video("有理数的分类");
		Global.deleteFolder(Youku.getFileDir() + n.vid);
		Global.deleteFolder(Youku.getFileDir() + n.vid + "_temp");
		CourseVideo.m().deleteById(n.vid);
		CourseVideo cv = new CourseVideo();
		cv.vid = n.vid;
		cv.video_id = n.video_id;
		cv.view_name = n.view_name;
		cv.fileSize = server.videos.get(n.video_id).files.get(0).size;
		CourseVideo.m().insert(cv);
		click(act, R.id.imageViewTask);
		ActDownManage m = next(act, ActDownManage.class);
		ListView task = (ListView) m.lvTask.getContainer();
		final ListView done0 = (ListView) m.lvComp.getContainer();
		int row = rowOf(task, n.view_name);
		View item = task.getAdapter().getView(row, null, task);
		assertTrue(text(item, R.id.textViewState).startsWith("暂停"));
		Store.Segment seg = server.videos.get(n.video_id).files.get(0);
		String path = seg.path;
		// While downloading, the data sits in a .temp file in the "_temp" dir; the final dir
		// appears only when done.
		File dir = new File(Youku.getFileDir() + n.vid), part = new File(dir.getPath() + "_temp/0_2.temp");
		slowRoute();
		ranges.clear();
		slow = true;
		seg.path = "slow/" + path;
		try {
			tapRow(task, row); // start: a running row shows its progress
			CourseVideo t = (CourseVideo) task.getAdapter().getItem(row);
			assertTrue(waitFor(() -> t.state == 1));
			assertTrue(text(task.getAdapter().getView(row, null, task), R.id.textViewState).matches("(?s)\\d+%.*"));
			tapRow(task, row); // pause: the transfer stops at its next progress report
			assertTrue(text(task.getAdapter().getView(row, null, task), R.id.textViewState).startsWith("暂停"));
			idleFor(1000);
			assertTrue(waitFor(() -> CourseVideo.m().getById(n.vid).tranSize > 0)); // the stopped transfer saved
			long got = part.length();
			idleFor(1000);
			assertEquals(got, part.length());
			// At least the half sent at once, and short of the whole file.
			assertTrue(got + "", got >= cv.fileSize / 2 && got < cv.fileSize);
			CourseVideo saved = CourseVideo.m().getById(n.vid);
			// The saved size may lag behind the bytes already on disk.
			assertTrue(saved.tranSize > 0 && saved.tranSize <= got);
			assertEquals(2, t.state);
			assertFalse(dir.exists());
			slow = false;
			tapRow(task, row); // resume: the rest of the file only
			assertTrue(waitFor(() -> names(done0).contains(n.view_name)));
			assertEquals(cv.fileSize, t.tranSize); // a late progress report leaves the finished size
			// The resume asks only for the bytes after those already saved.
			assertEquals("bytes=" + got + "-", ranges.get(ranges.size() - 1));
		} finally {
			slow = false;
			// Restores the plain route for later tests.
			seg.path = path;
		}
		assertFalse(names(task).contains(n.view_name));
		assertTrue(waitFor(() -> dir.isDirectory() && CourseVideo.m().getById(n.vid).tranSize == cv.fileSize));
		assertArrayEquals(server.files.get(path).data, java.nio.file.Files.readAllBytes(new File(dir, "0_2").toPath()));
		// later, play it offline, full screen; leaving saves the position, the next tap resumes there
		click(act, R.id.imageViewTask);
		m = next(act, ActDownManage.class);
		ListView done = (ListView) m.lvComp.getContainer();
		tapRow(done, rowOf(done, n.view_name));
		ActivityController<ActivityVideo> c = player(m);
		// Offline play reads the downloaded file from the local dir.
		assertTrue(played.get(0), played.get(0).startsWith(dir.getPath()));
		assertEquals(View.GONE, c.get().viewHead.getVisibility());
		idleFor(1200);
		long at = c.get().video.getCurrentPosition();
		assertTrue(at > 0);
		c.pause().stop().destroy();
		assertEquals(at, CourseVideo.m().getById(n.vid).view_pos);
		click(act, R.id.imageViewTask);
		ActDownManage again = next(act, ActDownManage.class);
		ListView done2 = (ListView) again.lvComp.getContainer();
		row = rowOf(done2, n.view_name);
		// A saved position turns the row's label into 续播.
		assertEquals("续播", text(done2.getAdapter().getView(row, null, done2), R.id.textViewState));
		tapRow(done2, row);
		assertEquals(at, player(again).get().pos);
		// delete
		deleteRow(done2, row);
		assertFalse(dir.exists());
		assertNull(CourseVideo.m().getById(n.vid));
		assertFalse(names(done2).contains(n.view_name));
	}

	@Test
	public void c8WatchHistoryResumesDeletesAndClears() {
		StubServer.User u = loginAs(name("ke"));
		Store.CourseNode a = video("整式的概念"), b = video("集合的含义与表示");
		// 61000 ms shows below as "01:01".
		post(u, "course/api/add_record/", "vid", "" + a.vid, "view_pos", "61000", "is_finish", "0");
		post(u, "course/api/add_record/", "vid", "" + b.vid, "view_pos", "0", "is_finish", "1");
		ActivityCourse act = coursesTab();
		device(true);
		click(act, R.id.imageViewOld);
		ActivityVideoHistory h = next(act, ActivityVideoHistory.class);
		settle();
		ListView lv = h.listViewCourse;
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("上次观看到：01:01", text(lv.getAdapter().getView(rowOf(lv, a.view_name), null, lv), R.id.textViewInfo2));
		assertEquals("已看完!", text(lv.getAdapter().getView(rowOf(lv, b.view_name), null, lv), R.id.textViewInfo2));
		tapRow(lv, rowOf(lv, a.view_name));
		assertEquals(61000, player(h).get().pos);
		tapRow(lv, rowOf(lv, b.view_name));
		assertEquals(0, player(h).get().pos);
		deleteRow(lv, rowOf(lv, a.view_name));
		assertNull(record(u, a.vid));
		assertNotNull(record(u, b.vid));
		assertEquals(1, lv.getAdapter().getCount());
		click(h, R.id.buttonDel);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		settle();
		assertNull(record(u, b.vid));
		assertEquals(0, h.lvm.lve.size());
		assertEquals(1, lv.getFooterViewsCount()); // the empty view
	}

	/** A saved choice with no videos shows the empty view; logged out, history, downloads and the player are refused. */
	@Test
	public void savedChoiceWithoutVideosAndLoggedOut() {
		com.df.global.Var.user = new com.data.model.UserInfo();
		// Stored as well, so the restored user is logged out too.
		com.df.global.Var.writeUser();
		ActivityCourse act = coursesTab(3); // 初二下册, all subjects and textbooks
		assertEquals("初二下册全部科目", act.textViewTit.getText().toString());
		assertEquals(0, act.lmv.lve.size());
		// The empty view is a footer.
		assertEquals(1, act.listViewCourse.getFooterViewsCount());
		assertTrue(server.calls.get(server.calls.size() - 1).startsWith("course/api/info_list/"));
		click(act, R.id.imageViewOld);
		assertEquals("请先登录!", toast());
		click(act, R.id.imageViewTask);
		assertNull(shadowOf(act).getNextStartedActivity());
		// back to all grades: a video, and the player sends a logged-out user to the mine tab
		click(act, R.id.textViewTit);
		// Row 4, 高一; textbook row 0 picks all textbooks.
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listGrade), 4); // 高一
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listType), 0);
		settle();
		assertEquals(java.util.Arrays.asList("集合的含义与表示"), names(act.listViewCourse));
		tapRow(act.listViewCourse, 0);
		ActivityVideo v = Robolectric.buildActivity(ActivityVideo.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertTrue(v.isFinishing());
		assertEquals("user", ((android.widget.TabHost) HomeActivity.instance.findViewById(R.id.tabhost)).getCurrentTabTag());
	}
}
