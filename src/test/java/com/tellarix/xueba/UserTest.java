package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.user.AboutActivity;
import com.alrebex.activity.user.ActUserEdit;
import com.alrebex.activity.user.FeedBackActivity;
import com.alrebex.activity.user.UserSettingActivity;
import com.alrebex.dialog.DialogDownload;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.HttpUtils;
import com.data.model.Ele;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.ListViewMore;
import com.df.global.Var;
import com.tellarix.server.StubServer;
import com.tellarix.xueba.cropimage.CropImageActivity;
import com.tellarix.xueba.time.WheelView;

/** My tab, profiles, follows, ranks and settings (U1-U12). */
public class UserTest extends Harness {
	/**
	 * Bumped on each run of the leaderboard test so its integrals change from run to run; richer
	 * always stays 90000 above rich, e.g. n=1 gives 900001 and 990001.
	 */
	static int n;

	@Before
	public void app() {
		// the app keeps its first context in a static; each test has its own application
		Global.appContext = application();
	}

	/**
	 * Robolectric's latest dialog, which is null before any dialog has been shown; the update test
	 * checks for that.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Idles the main looper so work the click posted has run before the caller asserts.
	 */
	static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the latest DialogInput and presses its OK. */
	static void input(String text) {
		// Only works on a dialog holding editText1 and btnOk; any other latest dialog ends in a
		// NullPointerException.
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.editText1)).setText(text);
		clickIn(d, R.id.btnOk);
	}

	static ListView list(Dialog d, int id) {
		return (ListView) d.findViewById(id);
	}

	/**
	 * Measures and lays the list out at 480 by 2000 px before the click, then passes pos as both
	 * position and id.
	 */
	static void pick(ListView l, int pos) {
		l.measure(0, 0);
		l.layout(0, 0, 480, 2000);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the intent, so a second call returns the activity started after it, or null.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/**
	 * The tab's content is a child activity of HomeActivity; tab() returns it.
	 */
	static Activity userTab() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_userR);
		return tab(home);
	}

	// U1

	@Test
	public void myTabShowsTheServersSummaryAndOpensItsEntries() {
		StubServer.User me = loginAs(name("me"));
		me.integral = 37;
		me.accept_count = 4;
		me.month1 = 2;
		me.invite_count = 3;
		me.sex = 1;
		me.birthday = Global.toDate("2008-05-17");
		Var.user.sex = me.sex; // as the login reply saved them
		Var.user.birthday = me.birthday;
		Activity tab = userTab();
		assertEquals(ActUser.class, tab.getClass());
		// The summary comes from the server after the tab opens, so this waits; the separator is
		// two spaces, a bar and two spaces.
		assertTrue(waitFor(() -> text(tab, R.id.textViewInfo1).equals("采纳数:4  |  金币:37")));
		assertEquals(me.user_name, text(tab, R.id.textViewName));
		// The age view ends with one space.
		assertEquals(Global.getAge(me.birthday) + " ", text(tab, R.id.textViewAge));
		// user_gold shows month1, not integral.
		assertEquals("2", text(tab, R.id.user_gold));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.textViewInviteHit).getVisibility());
		int[] ids = { R.id.viewEditUser, R.id.viewUserPage, R.id.viewFriend, R.id.viewRank, R.id.viewSet };
		Class<?>[] opens = { ActUserEdit.class, ActivityPeople.class, ActFriend.class, ActivityUserRank.class, UserSettingActivity.class };
		// started() consumes each intent, so every click is paired with its own expected activity.
		for (int i = 0; i < ids.length; i++) {
			click(tab, ids[i]);
			assertEquals(opens[i].getName(), started(tab));
		}
		// With the user cleared, a fresh tab shows only the login prompt.
		Var.clearUser();
		Activity out = start(ActUser.class);
		assertEquals(View.VISIBLE, out.findViewById(R.id.viewUnlogin).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.scrollUser).getVisibility());
		click(out, R.id.buttonLogin);
		assertEquals(LoginActivity.class.getName(), started(out));
	}

	// U2

	@Test
	public void aProfileShowsTheUsersInfoAndPages() {
		StubServer.User other = server.addUser(name("ta"), "secret1");
		StubServer.User asker = server.addUser(name("ask"), "secret1");
		StubServer.User fan = server.addUser(name("fan"), "secret1");
		other.introduction = "爱数学";
		ask(other, "他的问题?", 1, 1, 0);
		long q = ask(asker, "别人的问题?", 1, 1, 0);
		post(other, "publish/api/pub_answer/", "question_id", "" + q, "answer_content", "他的回答");
		post(other, "group/api/join/", "group_id", "1");
		post(other, "group/api/publish_topic/", "group_id", "1", "content", "他的帖子");
		post(other, "follow/api/follow/", "friend_uid", "" + asker.uid);
		post(fan, "follow/api/follow/", "friend_uid", "" + other.uid);
		loginAs(name("me"));
		Activity p = start(ActivityPeople.class, ActivityPeople.createIntent(application(), other.uid));
		assertTrue(waitFor(() -> text(p, R.id.user_information_name).equals(other.user_name)));
		assertEquals("简介:爱数学", text(p, R.id.textViewInfo));
		ActivityPeople ap = (ActivityPeople) p;
		assertTrue(waitFor(() -> ap.lvmQues.lve.size() == 1));
		assertEquals("他的问题?", ap.lvmQues.lve.get(0).question_content);
		String[] expect = { null, "别人的问题?", "他的帖子", asker.user_name, fan.user_name };
		// Page 0 loads on start; each further page loads when its radio is selected and holds
		// exactly one row here.
		for (int page = 1; page < 5; page++) {
			ap.viewpager1.radioView.get(page).performClick();
			final ListViewMore<?> l = ap.lvmList.get(page);
			assertTrue("page " + page, waitFor(() -> l.lve.size() == 1));
		}
		assertEquals("别人的问题?", ap.lvmAnswered.lve.get(0).question_content);
		assertEquals(asker.uid, ap.lvmFollow.lve.get(0).uid);
		assertEquals(fan.uid, ap.lvmFan.lve.get(0).uid);
		assertEquals("粉丝(1)", ap.viewpager1.radioView.get(4).getText().toString());
		// Selecting another page unchecks page 0.
		assertFalse(ap.viewpager1.radioView.get(0).isChecked());
	}

	@Test
	public void aProfileRefreshesItsQuestionTimesUntilItCloses() {
		StubServer.User other = server.addUser(name("ta"), "secret1");
		ask(other, "他的问题?", 1, 1, 0);
		loginAs(name("me"));
		ActivityController<ActivityPeople> c = Robolectric.buildActivity(ActivityPeople.class,
				ActivityPeople.createIntent(application(), other.uid)).setup();
		assertTrue(waitFor(() -> c.get().findViewById(R.id.question_item_time) != null));
		TextView time = (TextView) c.get().findViewById(R.id.question_item_time);
		// Blanked so that a refill can only come from the periodic refresh.
		time.setText("");
		// 61 seconds is enough for one refresh to have run while the profile is open.
		idleFor(61000);
		assertFalse(time.getText().toString().isEmpty());
		c.get().finish();
		// The full pause, stop and destroy sequence runs the callbacks that stop the refresh;
		// after it the blank text must stay blank.
		c.pause().stop().destroy();
		time.setText("");
		idleFor(61000);
		assertEquals("", time.getText().toString());
	}

	@Test
	public void myOwnProfileShowsMyQuestionsAnswersTopicsAndReplies() {
		StubServer.User me = loginAs(name("me"));
		StubServer.User other = server.addUser(name("ta"), "secret1");
		ask(me, "我的问题?", 1, 1, 0);
		long q = ask(other, "他的问题?", 1, 1, 0);
		post(me, "publish/api/pub_answer/", "question_id", "" + q, "answer_content", "我的回答");
		post(me, "group/api/join/", "group_id", "2");
		post(other, "group/api/join/", "group_id", "2");
		post(me, "group/api/publish_topic/", "group_id", "2", "content", "我的帖子");
		// Pulls the topic id out of the reply's "data"; if the pattern does not match, replaceAll
		// returns the whole reply unchanged.
		String t = post(other, "group/api/publish_topic/", "group_id", "2", "content", "他的帖子").replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
		post(me, "group/api/publish_answer/", "topic_id", t, "answer_content", "我的回复");
		Activity tab = start(ActUser.class);
		click(tab, R.id.viewUserPage);
		ActivityPeople p = next(tab, ActivityPeople.class);
		// My own profile has four pages ending in replies, and no introduction.
		assertEquals(4, p.viewpager1.radioView.size());
		assertEquals("回复", p.viewpager1.radioView.get(3).getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.viewIntru).getVisibility());
		assertTrue(waitFor(() -> p.lvmQues.lve.size() == 1));
		for (int page = 1; page < 4; page++) {
			p.viewpager1.radioView.get(page).performClick();
			final ListViewMore<?> l = p.lvmList.get(page);
			assertTrue("page " + page, waitFor(() -> l.lve.size() == 1));
		}
		assertEquals("他的问题?", p.lvmAnswered.lve.get(0).question_content);
		assertEquals("我的帖子", p.lvmTopic.lve.get(0).content);
		assertEquals("他的帖子", p.lvmReplied.lve.get(0).content);
	}

	// U3

	@Test
	public void followThenUnfollowFromTheProfile() {
		StubServer.User other = server.addUser(name("ta"), "secret1");
		StubServer.User me = loginAs(name("me"));
		Activity p = start(ActivityPeople.class, ActivityPeople.createIntent(application(), other.uid));
		// "关注" is also the layout's own text: wait for the profile to land, which gives the button its action
		assertTrue(waitFor(() -> p.findViewById(R.id.buttonFan).hasOnClickListeners() && text(p, R.id.textViewFan).equals("关注")));
		click(p, R.id.buttonFan);
		assertTrue(waitFor(() -> text(p, R.id.textViewFan).equals("已关注")));
		assertTrue(server.follows(me.uid, other.uid));
		// The follow also records a notification from me to the user followed.
		assertTrue(server.notifications.values().stream()
				.anyMatch(x -> x.recipient_uid == other.uid && x.sender_uid == me.uid && x.action_type == 101));
		// While following, the button opens a menu whose first item unfollows.
		click(p, R.id.buttonFan);
		Dialog menu = dialog();
		pick(list(menu, R.id.listView1), 0);
		assertTrue(waitFor(() -> text(p, R.id.textViewFan).equals("关注")));
		assertFalse(server.follows(me.uid, other.uid));
	}

	// U4

	static ActivityController<ActUserEdit> editorCtl() {
		Activity tab = start(ActUser.class);
		click(tab, R.id.viewEditUser);
		return Robolectric.buildActivity(ActUserEdit.class, shadowOf(tab).getNextStartedActivity()).setup();
	}

	static ActUserEdit editor() {
		return editorCtl().get();
	}

	/** Turns the birthday wheels to y-m-d (m 1-based) and presses OK. */
	static void chooseBirthday(ActUserEdit e, int y, int m, int d) {
		click(e, R.id.user_info_relative4);
		Dialog dlg = dialog();
		List<WheelView> w = new ArrayList<>();
		wheels(dlg.getWindow().getDecorView(), w);
		// The year wheel counts from 1900 and the others from 0: 2008-05-17 gives items 108, 4 and
		// 16.
		w.get(0).setCurrentItem(y - 1900);
		w.get(1).setCurrentItem(m - 1);
		w.get(2).setCurrentItem(d - 1);
		((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects visible wheels depth-first in layout order, so the first three are year, month and
	 * day; hidden wheels are skipped.
	 */
	static void wheels(View v, List<WheelView> out) {
		if (v instanceof WheelView && v.getVisibility() == View.VISIBLE)
			out.add((WheelView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				wheels(((ViewGroup) v).getChildAt(i), out);
	}

	/** A new avatar from the gallery, cropped, then uploaded. */
	static void pickAvatar(ActUserEdit e) throws Exception {
		click(e, R.id.user_info_relative1);
		clickIn(dialog(), R.id.picture_from_local);
		Intent gallery = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real PNG in the cache dir, so the editor can decode the chosen file.
		File pic = new File(application().getCacheDir(), "pic.png");
		Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// Peeked, not taken, so next() can still start the cropper from it and its result can be
		// routed back with the same request.
		Intent cropAsk = shadowOf(e).peekNextStartedActivity();
		Activity crop = next(e, CropImageActivity.class);
		click(crop, R.id.okBtn);
		shadowOf(e).receiveResult(cropAsk, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	@Test
	public void editMyProfileLandsEachFieldOnTheServer() throws Exception {
		StubServer.User me = loginAs(name("me"));
		ActUserEdit e = editor();
		// avatar from the gallery, cropped, uploaded
		pickAvatar(e);
		assertTrue(waitFor(() -> me.avatar_file.length() > 0));
		// sex, grade
		click(e, R.id.user_info_relative2);
		clickIn(dialog(), R.id.dialog_sex_boy);
		assertTrue(waitFor(() -> me.sex == 1));
		click(e, R.id.user_info_relative3);
		String grade = e.getResources().getStringArray(R.array.grade_array)[2];
		pick(list(dialog(), R.id.dialog_grade), 2);
		assertTrue(waitFor(() -> me.grade.equals(grade)));
		// birthday on the wheels
		chooseBirthday(e, 2008, 5, 17);
		long birth = Global.toDate("2008-05-17");
		assertTrue(waitFor(() -> me.birthday == birth));
		assertTrue(waitFor(() -> "2008-05-17".equals(text(e, R.id.user_info_birthday)))); // the reply lands after the server's change
		// region from the local address tables
		click(e, R.id.user_info_relative5);
		Dialog region = dialog();
		// Province, then city, then a district only if the dialog is still open after the city.
		pick(list(region, R.id.reporter_listview), 0);
		pick(list(region, R.id.reporter_listview), 0);
		if (region.isShowing())
			pick(list(region, R.id.reporter_listview), 0);
		assertTrue(waitFor(() -> me.province_id > 0 && me.city_id > 0));
		// The district the app kept must be the one the server got, zero included.
		assertEquals(Var.user.district_id, me.district_id);
		// introduction, QQ, phone
		click(e, R.id.user_info_edit_introduce);
		input("我爱学习");
		assertTrue(waitFor(() -> me.introduction.equals("我爱学习")));
		click(e, R.id.view_qq);
		input("12345678");
		assertTrue(waitFor(() -> me.qq_number.equals("12345678")));
		click(e, R.id.view_phone);
		input("13800138000");
		assertTrue(waitFor(() -> me.mobile.equals("13800138000")));
	}

	@Test
	public void aLaterBirthdayIsRefusedAndKeptOff() {
		StubServer.User me = loginAs(name("me"));
		ActUserEdit e = editor();
		Calendar c = Calendar.getInstance();
		// Tomorrow; Calendar rolls the month and year over, so a last day of December gives
		// January 1 of the next year.
		c.add(Calendar.DATE, 1);
		String shown = text(e, R.id.user_info_birthday);
		chooseBirthday(e, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		settle();
		// The server recorded the call with status -1.
		assertTrue(server.calls.stream().anyMatch(x -> x.startsWith("people/api/set_user_info/ -1")));
		assertEquals(0, me.birthday);
		assertEquals(0, Var.user.birthday);
		// The refused date never reaches the screen: the old text stays.
		assertEquals(shown, text(e, R.id.user_info_birthday));
	}

	/** An upload that can't reach the server closes its progress dialog and says so. */
	@Test
	public void avatarUploadOfflineClosesItsProgress() throws Exception {
		StubServer.User me = loginAs(name("me"));
		ActUserEdit e = editor();
		String real = HttpUtils.upload_avatar;
		int dead;
		// Binds a free port and closes it at once, so nothing listens there and the upload cannot
		// connect.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		HttpUtils.upload_avatar = "http://127.0.0.1:" + dead + "/account/api/upload_avatar/";
		try {
			pickAvatar(e);
			assertTrue(dialog() instanceof DialogDownload);
			assertTrue(waitFor(() -> "网络异常.".equals(toast())));
		} finally {
			HttpUtils.upload_avatar = real;
		}
		// The error closes the progress dialog and no avatar is recorded.
		assertFalse(dialog().isShowing());
		assertEquals("", me.avatar_file);
	}

	/** The camera, asked from the editor, with its picture written; returns its request. */
	static Intent shoot(ActUserEdit e) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(e, R.id.user_info_relative1);
		clickIn(dialog(), R.id.picture_from_camera);
		Intent cam = shadowOf(e).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// "output" is MediaStore.EXTRA_OUTPUT; the picture is written where the editor asked the
		// camera to put it.
		File shot = new File(((Uri) cam.getParcelableExtra("output")).getPath());
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return cam;
	}

	static String shot(Intent cam) {
		return new File(((Uri) cam.getParcelableExtra("output")).getPath()).getAbsolutePath();
	}

	@Test
	public void cameraPhotoGoesThroughTheCropperToo() throws Exception {
		StubServer.User me = loginAs(name("me"));
		ActUserEdit e = editor();
		Intent cam = shoot(e);
		// The camera result carries no data; the editor must use the output path it chose itself.
		shadowOf(e).receiveResult(cam, Activity.RESULT_OK, null);
		Intent cropAsk = shadowOf(e).getNextStartedActivity();
		assertEquals(shot(cam), cropAsk.getStringExtra("PATH"));
		// the cropper's cancel answers OK without a path: nothing is uploaded
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsk).setup().get();
		click(crop, R.id.cancelBtn);
		shadowOf(e).receiveResult(cropAsk, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		settle();
		assertEquals("", me.avatar_file);
	}

	/** The editor recreated while the camera is in front still crops the picture taken. */
	@Test
	public void cameraPhotoSurvivesTheEditorBeingRecreated() throws Exception {
		loginAs(name("me"));
		ActivityController<ActUserEdit> c = editorCtl();
		Intent cam = shoot(c.get());
		// The editor is rebuilt between asking for the camera and getting its result; the crop
		// request must still carry the path it chose.
		c.recreate();
		shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(shot(cam), shadowOf(c.get()).getNextStartedActivity().getStringExtra("PATH"));
	}

	// U5

	@Test
	public void enterAnInvitersCodeOnceAndSetMyOwn() {
		StubServer.User inviter = server.addUser(name("inv"), "secret1");
		// Built from the uid, so each run's code is unique.
		inviter.invite_code = "c" + inviter.uid + "x";
		StubServer.User me = loginAs(name("me"));
		ActUserEdit e = editor();
		click(e, R.id.view_invitation);
		input(inviter.invite_code);
		assertTrue(waitFor(() -> inviter.invite_code.equals(me.other_invite_code)));
		assertEquals(1, inviter.invite_count);
		// Once an inviter's code is accepted, the entry loses its click listener.
		assertTrue(waitFor(() -> !e.findViewById(R.id.view_invitation).hasOnClickListeners()));
		click(e, R.id.viewMyinvitation);
		String mine = "m" + me.uid + "y";
		input(mine);
		assertTrue(waitFor(() -> mine.equals(me.invite_code)));
		assertTrue(waitFor(() -> mine.equals(text(e, R.id.text_my_code))));
	}

	@Test
	public void inviteCodeRules() {
		StubServer.User a = server.addUser(name("ia"), "secret1"), b = server.addUser(name("ib"), "secret1");
		a.invite_code = "a" + a.uid + "code";
		String dup = post(b, "invitation/api/set/", "invite_code", a.invite_code);
		assertTrue(dup, dup.contains("该邀请码已被使用"));
		// A code with a character outside the allowed set is refused with status -1.
		assertTrue(post(b, "invitation/api/set/", "invite_code", "x!").contains("\"status\":-1"));
		assertTrue(post(a, "invitation/api/act/", "invite_code", a.invite_code).contains("不能填写自己的邀请码"));
		assertTrue(post(b, "invitation/api/act/", "invite_code", "nosuch" + b.uid).contains("邀请码不存在"));
		int before = b.integral;
		// The device id is sent so that a second account on the same device is refused below.
		assertTrue(post(b, "invitation/api/act/", "invite_code", a.invite_code, "device_id", "dev" + b.uid).contains("\"status\":0"));
		assertEquals(before + server.inviteReward, b.integral);
		assertTrue(post(b, "invitation/api/act/", "invite_code", a.invite_code).contains("你已经填写过邀请码"));
		StubServer.User c = server.addUser(name("ic"), "secret1");
		assertTrue(post(c, "invitation/api/act/", "invite_code", a.invite_code, "device_id", "dev" + b.uid).contains("该设备已经使用过邀请码"));
		// an inviter's code already on record is only shown, not asked again
		UserInfo info = new UserInfo();
		info.uid = b.uid;
		info.user_name = b.user_name;
		info.salt = b.salt;
		info.other_invite_code = b.other_invite_code;
		Var.user = info;
		Var.writeUser();
		ActUserEdit e = editor();
		assertEquals(a.invite_code, text(e, R.id.text_code));
		assertTrue(waitFor(() -> !e.findViewById(R.id.view_invitation).hasOnClickListeners()));
	}

	// U6

	@Test
	public void friendsFansAndFollowingListsOpenProfiles() {
		StubServer.User me = loginAs(name("me"));
		StubServer.User both = server.addUser(name("both"), "secret1"), fan = server.addUser(name("fan"), "secret1"),
				idol = server.addUser(name("idol"), "secret1");
		post(me, "follow/api/follow/", "friend_uid", "" + both.uid);
		post(both, "follow/api/follow/", "friend_uid", "" + me.uid);
		post(fan, "follow/api/follow/", "friend_uid", "" + me.uid);
		post(me, "follow/api/follow/", "friend_uid", "" + idol.uid);
		Activity tab = start(ActUser.class);
		settle();
		click(tab, R.id.viewFriend);
		ActFriend f = next(tab, ActFriend.class);
		assertTrue(waitFor(() -> f.lvm.lve.size() == 1));
		assertEquals(both.uid, f.lvm.lve.get(0).uid);
		assertEquals("粉丝(2)", text(f, R.id.textFans));
		assertEquals("关注(2)", text(f, R.id.textFollow));
		pick(f.listView1, 0);
		assertEquals(both.uid, next(f, ActivityPeople.class).user_id);
		click(f, R.id.viewFans);
		ActFriend fans = next(f, ActFriend.class);
		assertTrue(waitFor(() -> fans.lvm.lve.size() == 2));
		assertEquals("我的粉丝", text(fans, R.id.textTitl));
		// The later follower comes first.
		assertEquals(fan.uid, fans.lvm.lve.get(0).uid);
		click(f, R.id.viewFollow);
		ActFriend follows = next(f, ActFriend.class);
		assertTrue(waitFor(() -> follows.lvm.lve.size() == 2));
		assertEquals(idol.uid, follows.lvm.lve.get(0).uid);
	}

	// U7

	@Test
	public void leaderboardsFollowTheServersOrder() {
		loginAs(name("me"));
		StubServer.User rich = server.addUser(name("rich"), "secret1"), richer = server.addUser(name("richer"), "secret1"),
				teacher = server.addUser(name("tea"), "secret1");
		// Set directly on the server, high enough to head the coin board.
		rich.integral = 900000 + (++n);
		richer.integral = 990000 + n;
		teacher.verified = "teacher";
		teacher.accept_count = 900000;
		Activity tab = start(ActUser.class);
		click(tab, R.id.viewRank);
		ActivityUserRank r = next(tab, ActivityUserRank.class);
		settle();
		click(r, R.id.radio1);
		// Switches to page 2; the assertions below read page 2's list.
		r.group_viewpage.radioView.get(2).performClick();
		assertFalse(r.group_viewpage.radioView.get(0).isChecked());
		assertTrue(waitFor(() -> r.lvex.get(2).lve.size() >= 2));
		assertEquals(richer.uid, r.lvex.get(2).lve.get(0).uid);
		assertEquals(rich.uid, r.lvex.get(2).lve.get(1).uid);
		// Asked without a login; every uid the board shows must appear in the server's reply.
		String order = post(null, "people/api/user_rank/", "order", "integral", "is_teacher", "0", "list_count", "10");
		for (int i = 0; i < r.lvex.get(2).lve.size(); i++)
			assertTrue(order.contains("\"uid\":" + r.lvex.get(2).lve.get(i).uid));
		click(r, R.id.viewTeacher);
		assertTrue(waitFor(() -> r.lvex.get(2).lve.size() >= 1 && r.lvex.get(2).lve.get(0).uid == teacher.uid));
		// The teacher board hides the board-type switch.
		assertEquals(View.GONE, r.findViewById(R.id.radio1).getVisibility());
		pick((ListView) r.lvex.get(2).lve.getContainer(), 0);
		assertEquals(teacher.uid, next(r, ActivityPeople.class).user_id);
	}

	@Test
	public void weeklyAdoptionBoardShowsAdoptionsAndScoreBoardShowsCoins() {
		StubServer.User star = server.addUser(name("star"), "secret1"), asker = server.addUser(name("ask"), "secret1");
		for (int i = 0; i < 2; i++) {
			long q = ask(asker, "采纳题" + i, 1, 1, 5);
			String a = post(star, "publish/api/pub_answer/", "question_id", "" + q, "answer_content", "答" + i);
			long aid = server.answers.values().stream().filter(x -> x.question_id == q).findFirst().get().answer_id;
			// Each adoption must succeed, so the weekly board has a count to show.
			assertTrue(a, post(asker, "question/api/set_best_answer/", "answer_id", "" + aid).contains("\"status\":0"));
		}
		loginAs(name("me"));
		ActivityUserRank r = start(ActivityUserRank.class);
		assertTrue(waitFor(() -> r.lvex.get(0).lve.size() > 0));
		ListView l = (ListView) r.lvex.get(0).lve.getContainer();
		// The first data row sits after the list's headers.
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("采纳数", ((TextView) row.findViewById(R.id.textViewAdopt)).getText().toString());
		assertEquals("" + r.lvex.get(0).lve.get(0).week, ((TextView) row.findViewById(R.id.textViewCount)).getText().toString());
		click(r, R.id.radio1);
		assertTrue(waitFor(() -> r.lvex.get(0).lve.size() > 0));
		row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("金币", ((TextView) row.findViewById(R.id.textViewAdopt)).getText().toString());
	}

	// U8-U12: settings

	static UserSettingActivity settings() {
		Activity tab = start(ActUser.class);
		click(tab, R.id.viewSet);
		return next(tab, UserSettingActivity.class);
	}

	@Test
	public void feedbackLandsWithDeviceDetailsAndClearsTheErrorLog() throws Exception {
		StubServer.User me = loginAs(name("me"));
		UserSettingActivity s = settings();
		click(s, R.id.user_setting_relative2);
		FeedBackActivity f = next(s, FeedBackActivity.class);
		// An error log written before sending; the send must carry it and then delete it.
		File log = new File(Global.errLogName());
		log.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(log)) {
			out.write("崩溃记录123".getBytes("UTF-8"));
		}
		type(f, R.id.feedback_msg, "希望增加夜间模式");
		click(f, R.id.feedback_send);
		assertTrue(waitFor(() -> "发送成功".equals(toast())));
		StubServer.Feedback fb = server.feedbacks.values().stream().filter(x -> x.uid == me.uid).findFirst().get();
		assertTrue(fb.content, fb.content.startsWith("希望增加夜间模式") && fb.content.contains("崩溃记录123"));
		assertEquals(Build.MODEL + " - " + Build.VERSION.RELEASE, fb.version);
		assertEquals(me.user_name, fb.name);
		assertFalse(log.exists());
		assertEquals("", text(f, R.id.feedback_msg));
	}

	@Test
	public void feedbackNeedsALoginAndText() {
		loginAs(name("me"));
		int before = server.feedbacks.size();
		FeedBackActivity f = start(FeedBackActivity.class);
		click(f, R.id.feedback_send);
		// Empty text is refused first, before the login is checked.
		assertEquals(f.getString(R.string.edit_not_empty), toast());
		Var.clearUser();
		type(f, R.id.feedback_msg, "无登录");
		click(f, R.id.feedback_send);
		assertEquals("请先登录", toast());
		settle();
		// Neither refused send reached the server.
		assertEquals(before, server.feedbacks.size());
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
		int old = server.version;
		try {
			// One above the app's own version, so an update is offered.
			server.version = Ele.getVerCode() + 1;
			UserSettingActivity s = settings();
			click(s, R.id.user_setting_relative3);
			assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btnOk) != null));
			PackageManager pm = application().getPackageManager();
			// The installed app and the downloaded archive get the same signature, so the check
			// passes.
			Signature sig = new Signature("3082");
			shadowOf(pm).getInternalMutablePackageInfo(application().getPackageName()).signatures = new Signature[] { sig };
			PackageInfo apk = new PackageInfo();
			apk.packageName = application().getPackageName();
			apk.signatures = new Signature[] { sig };
			String path = Ele.getFileCacheMenu(HttpUtils.app_url, "app");
			// The archive is read from the path the download is cached at.
			shadowOf(pm).setPackageArchiveInfo(path, apk);
			clickIn(dialog(), R.id.btnOk);
			Dialog progress = dialog();
			assertTrue(progress instanceof DialogDownload);
			assertTrue(waitFor(() -> shadowOf(s).peekNextStartedActivity() != null));
			Intent install = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("file://" + path, install.getDataString());
			// The progress dialog ended at 100.
			assertEquals(100, ((DialogDownload) progress).prog.getProgress());
			assertTrue(new File(path).length() > 0);
		} finally {
			server.version = old;
		}
	}

	@Test
	public void updateRules() {
		int old = server.version;
		try {
			// the same version: current
			server.version = Ele.getVerCode();
			UserSettingActivity s = settings();
			click(s, R.id.user_setting_relative3);
			assertTrue(waitFor(() -> "程序无需更新!".equals(toast())));
			// a newer one whose package is not signed as the app: refused and removed
			server.version = Ele.getVerCode() + 1;
			String path = Ele.getFileCacheMenu(HttpUtils.app_url, "app");
			// No package info for the archive, so the check fails, the file is deleted and no
			// installer starts.
			shadowOf(application().getPackageManager()).setPackageArchiveInfo(path, null);
			click(s, R.id.user_setting_relative3);
			assertTrue(waitFor(() -> dialog().findViewById(R.id.btnOk) != null && dialog().isShowing()));
			clickIn(dialog(), R.id.btnOk);
			assertTrue(waitFor(() -> "安装包校验失败!".equals(toast())));
			assertFalse(new File(path).exists());
			assertNull(shadowOf(s).getNextStartedActivity());
		} finally {
			server.version = old;
		}
	}

	@Test
	public void aboutAndEarnCoinsPagesLoadTheNamedPages() {
		UserSettingActivity s = settings();
		click(s, R.id.user_setting_relative4);
		AboutActivity about = next(s, AboutActivity.class);
		assertEquals(about.getString(R.string.user_about_url),
				shadowOf((WebView) about.findViewById(R.id.user_about_webview)).getLastLoadedUrl());
		click(s, R.id.user_setting_relative6);
		AboutActivity gold = next(s, AboutActivity.class);
		assertEquals(gold.getString(R.string.user_gold_url),
				shadowOf((WebView) gold.findViewById(R.id.user_about_webview)).getLastLoadedUrl());
	}

	@Test
	public void clearingTheCacheKeepsTheSavedUserAndSettings() throws Exception {
		loginAs(name("me"));
		UserSettingActivity s = settings();
		File data = application().getFilesDir().getParentFile();
		File cached = new File(application().getFilesDir(), "img/cache.jpg"), video = new File(data, "video/lesson.mp4"),
				prefs = new File(data, "shared_prefs/UserPrefsFile.xml"), ext = new File(application().getExternalFilesDir(null), "x.tmp"),
				settings = new File(data, "shared_prefs/" + com.alrebex.util.Preference.FILE + ".xml");
		// 2048 bytes each, so the cache size shown is not zero.
		for (File f : new File[] { cached, video, prefs, ext, settings }) {
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[2048]);
			}
		}
		click(s, R.id.user_setting_clear);
		Dialog d = dialog();
		assertTrue(((TextView) d.findViewById(R.id.textInfo)).getText().toString().startsWith("缓存大小："));
		clickIn(d, R.id.btnOk);
		assertFalse(cached.exists());
		assertFalse(ext.exists());
		// Clearing the cache deletes the image cache and external files but keeps video,
		// preferences, settings and the login.
		assertTrue(video.exists());
		assertTrue(prefs.exists());
		assertTrue(settings.exists());
		assertTrue(Var.isLogin());
	}

	@Test
	public void rateTheAppOpensTheMarketOrTheAppPage() {
		UserSettingActivity s = settings();
		click(s, R.id.user_setting_relative5);
		// No app handles the market link yet, so the web page opens.
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(ShareDialog.getUrl(), page.getDataString());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + application().getPackageName()));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.market";
		ri.activityInfo.name = "Store";
		// Once a store resolves the market link, the same action opens it.
		shadowOf(application().getPackageManager()).addResolveInfoForIntent(market, ri);
		loginAs(name("me"));
		Activity tab = start(ActUser.class);
		click(tab, R.id.viewComment);
		assertEquals(market.getDataString(), shadowOf(tab).getNextStartedActivity().getDataString());
	}

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}
}
