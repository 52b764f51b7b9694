package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrebex.activity.group.Activity_Group;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.main.InitActivity;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.main.RegistActivity;
import com.alrebex.activity.question.QuestionActivity;
import com.alrebex.activity.user.ActUserEdit;
import com.alrebex.activity.user.UserSettingActivity;
import com.alrebex.database.GradeCourse;
import com.alrebex.util.Preference;
import com.data.model.Grade;
import com.data.model.Group;
import com.data.model.UserInfo;
import com.df.global.Var;
import com.tellarix.server.StubServer;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;

/** S1-S5: the start with a saved user, the five tabs, logging in (password, QQ), registering, logging out. */
public class AccountTest extends Harness {
	static void loggedOut() {
		// An empty user is written out, so later reads also find no login.
		Var.user = new UserInfo();
		Var.writeUser();
	}

	static int calls(String path) {
		int n = 0;
		for (String c : server.calls)
			if (c.startsWith(path + " "))
				n++;
		return n;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static StubServer.User byName(String name) {
		return server.userByName(name);
	}

	/** The profile editor a finished login or registration opened, in its registration mode. */
	static void editorOpened(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(ActUserEdit.class.getName(), i.getComponent().getClassName());
		// `COM_REGIST` true is the editor's registration mode.
		assertTrue(i.getBooleanExtra("COM_REGIST", false));
	}

	@After
	public void noQQAccount() {
		// The QQ profile comes from these properties. Clearing them leaves the next test with no
		// QQ account.
		System.clearProperty(Tencent.PROP_OPENID);
		System.clearProperty(Tencent.PROP_NICKNAME);
		System.clearProperty(Tencent.PROP_FIGUREURL);
	}

	// S1
	@Test
	public void startWithSavedUserLoadsDataThenEachTabOpensItsScreen() {
		final StubServer.User u = loginAs(name("st"));
		// Reset to 0 so the wait below sees the start send a login.
		u.last_login = 0;
		// Emptied so the start has to load the grades and subjects again.
		Grade.all.clear();
		GradeCourse.gradeData.clear();
		GradeCourse.courseData.clear();
		Activity splash = start(InitActivity.class);
		settle();
		idleFor(2000);
		HomeActivity home = next(splash, HomeActivity.class);
		assertTrue(waitFor(() -> u.last_login > 0 && !Grade.all.isEmpty()));
		assertEquals(server.grades.get(1), GradeCourse.getGradeName(1));
		assertEquals(server.subjects.get(1), GradeCourse.getCourseName(1));
		// a second start reads grades and subjects from the local database
		int fetched = calls("explore/api/grade_subject_list/");
		GradeCourse.gradeData.clear();
		GradeCourse.courseData.clear();
		start(InitActivity.class);
		settle();
		assertEquals(fetched, calls("explore/api/grade_subject_list/"));
		assertEquals(server.grades.get(1), GradeCourse.gradeData.get("1"));

		assertEquals(QuestionActivity.class, tab(home).getClass());
		click(home, R.id.tab_course);
		assertEquals(ActivityCourse.class, tab(home).getClass());
		click(home, R.id.tab_circleR);
		assertEquals(Activity_Group.class, tab(home).getClass());
		click(home, R.id.tab_teach);
		assertEquals(ActivityTeach.class, tab(home).getClass());
		click(home, R.id.tab_userR);
		Activity mine = tab(home);
		assertEquals(ActUser.class, mine.getClass());
		assertEquals(u.user_name, text(mine, R.id.textViewName));
		click(home, R.id.tab_questionR);
		assertEquals(QuestionActivity.class, tab(home).getClass());
	}

	// S2
	@Test
	public void passwordLoginShowsTheUserOnTheMineTab() {
		String name = name("pw");
		final StubServer.User u = server.addUser(name, "secret1");
		loggedOut();
		ActivityController<ActUser> c = Robolectric.buildActivity(ActUser.class).setup();
		final ActUser mine = c.get();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.viewUnlogin).getVisibility());
		click(mine, R.id.buttonLogin);
		final LoginActivity login = next(mine, LoginActivity.class);
		type(login, R.id.login_account, name);
		type(login, R.id.login_account_password, "secret1");
		click(login, R.id.account_login);
		assertTrue(waitFor(login::isFinishing));
		assertEquals(u.uid, Var.user.uid);
		assertEquals(u.salt, Var.user.salt);
		// The push account is the uid padded to two digits: uid 7 gives "07".
		assertEquals((u.uid < 10 ? "0" : "") + u.uid, XGPushManager.getAccount());
		u.invite_count = 12; // only the user himself is told this
		// The restart makes the mine tab fetch the user again.
		c.pause().stop().restart().start().resume();
		assertTrue(waitFor(() -> Var.user.invite_count == 12));
		assertEquals(View.GONE, mine.findViewById(R.id.viewUnlogin).getVisibility());
		assertEquals(name, text(mine, R.id.textViewName));
		assertEquals("金币" + u.integral, text(mine, R.id.textViewCoin));
		assertEquals(View.GONE, mine.findViewById(R.id.textViewInviteHit).getVisibility());
		assertEquals(u.salt, Var.user.salt);
	}

	// S2: the form's checks, the server's refusal, and a new name registering
	@Test
	public void loginFormChecksAndServerAnswers() {
		String name = name("lf");
		server.addUser(name, "secret1");
		loggedOut();
		final LoginActivity login = start(LoginActivity.class);
		int sent = calls("account/api/login/");
		click(login, R.id.account_login);
		assertEquals("账号不能为空", text(login, R.id.account_error_text));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_account_tip).getVisibility());
		type(login, R.id.login_account, name);
		click(login, R.id.account_login);
		assertEquals("密码不能为空", text(login, R.id.account_error_text));
		// The empty-field checks send nothing to the server.
		assertEquals(sent, calls("account/api/login/"));

		type(login, R.id.login_account_password, "wrong99");
		click(login, R.id.account_login);
		assertTrue(waitFor(() -> "用户名或密码错误".equals(toast())));
		// After a refusal the button is enabled again and shows its label.
		assertTrue(login.findViewById(R.id.account_login).isEnabled());
		assertEquals("登录", text(login, R.id.account_login_text));
		assertFalse(login.isFinishing());
		assertFalse(Var.isLogin());

		// A name the server does not know is registered by the login itself.
		String fresh = name("nw");
		type(login, R.id.login_account, fresh);
		type(login, R.id.login_account_password, "secret2");
		click(login, R.id.account_login);
		assertTrue(waitFor(login::isFinishing));
		StubServer.User u = byName(fresh);
		assertNotNull(u);
		assertEquals("secret2", u.password);
		assertEquals(u.uid, Var.user.uid);
		editorOpened(login);
	}

	// S3
	@Test
	public void qqLoginMakesTheAccountFromTheQQProfile() throws Exception {
		String nick = name("qq");
		// `nanoTime` keeps the openid unique among the tests sharing one server.
		String openid = "OID" + System.nanoTime();
		System.setProperty(Tencent.PROP_OPENID, openid);
		System.setProperty(Tencent.PROP_NICKNAME, nick);
		ByteArrayOutputStream face = new ByteArrayOutputStream();
		// A 40 x 40 JPEG served by the stub as the QQ avatar.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", face);
		server.putFile("qqface/" + openid + ".jpg", face.toByteArray());
		System.setProperty(Tencent.PROP_FIGUREURL, server.root() + "qqface/" + openid + ".jpg");
		loggedOut();
		final LoginActivity login = start(LoginActivity.class);
		click(login, R.id.buttonQQ);
		assertTrue(waitFor(login::isFinishing));
		final StubServer.User u = byName(nick);
		assertNotNull(u);
		assertEquals(openid, u.openid);
		assertEquals(u.uid, Var.user.uid);
		assertEquals(u.salt, Var.user.salt);
		editorOpened(login);
		// a new account without an avatar gets the QQ one
		assertTrue(waitFor(() -> u.avatar_file.length() > 0 && u.avatar_file.equals(Var.user.avatar_file)));
	}

	// S3: a name the server refuses, the rename and retry; the same QQ account later finds its user; no QQ account
	@Test
	public void qqLoginRenamesRefusedNameAndFindsTheUserAgain() {
		String taken = name("tk");
		server.addUser(taken, "secret1");
		String openid = "OID" + System.nanoTime();
		System.setProperty(Tencent.PROP_OPENID, openid);
		System.setProperty(Tencent.PROP_NICKNAME, taken);
		loggedOut();
		final LoginActivity login = start(LoginActivity.class);
		click(login, R.id.buttonQQ);
		// The refused name brings a toast and then a prompt for a new name.
		assertTrue(waitFor(() -> toast() != null && toast().contains("用户名已经存在")));
		final Dialog prompt = ShadowDialog.getLatestDialog();
		TextView edit = (TextView) prompt.findViewById(R.id.editText1);
		// The prompt starts with the refused name.
		assertEquals(taken, edit.getText().toString());
		assertFalse(login.isFinishing());
		String renamed = name("rn");
		edit.setText(renamed);
		prompt.findViewById(R.id.btnOk).performClick();
		assertTrue(waitFor(login::isFinishing));
		StubServer.User u = byName(renamed);
		assertEquals(openid, u.openid);
		assertEquals(u.uid, Var.user.uid);
		editorOpened(login);

		loggedOut();
		final LoginActivity again = start(LoginActivity.class);
		click(again, R.id.buttonQQ);
		assertTrue(waitFor(again::isFinishing));
		assertEquals(u.uid, Var.user.uid);
		// An existing QQ user logs in without opening the editor.
		assertNull(shadowOf(again).getNextStartedActivity());

		// With no openid there is no QQ account.
		System.clearProperty(Tencent.PROP_OPENID);
		loggedOut();
		int sent = calls("account/api/qq_login/");
		LoginActivity none = start(LoginActivity.class);
		click(none, R.id.buttonQQ);
		assertTrue(waitFor(() -> shown() != null && shown().startsWith("QQ登录失败")));
		settle();
		assertFalse(none.isFinishing());
		// The failure comes before any request is sent.
		assertEquals(sent, calls("account/api/qq_login/"));
		assertFalse(Var.isLogin());
	}

	// S4: from the login screen's 注册; the registration closes the login screen too
	@Test
	public void registerSavesTheUserAndOpensTheEditor() {
		String name = name("rg");
		loggedOut();
		final LoginActivity login = start(LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.common_title_right_text).getVisibility());
		click(login, R.id.common_title_right_text);
		IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegistActivity.class.getName(), open.intent.getComponent().getClassName());
		final RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, open.intent).setup().get();
		int sent = calls("account/api/register/");
		// One character, under the minimum of 2.
		type(reg, R.id.regist_username, "a");
		type(reg, R.id.regist_password, "secret3");
		type(reg, R.id.regist_email, name + "@example.com");
		click(reg, R.id.regist_relative);
		assertEquals("帐号至少2个字符", text(reg, R.id.error_text));
		assertEquals(sent, calls("account/api/register/"));
		type(reg, R.id.regist_username, name);
		click(reg, R.id.regist_relative);
		assertTrue(waitFor(reg::isFinishing));
		StubServer.User u = byName(name);
		assertEquals(name + "@example.com", u.email);
		assertEquals("secret3", u.password);
		assertEquals(u.uid, Var.user.uid);
		assertEquals(u.salt, Var.user.salt);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		editorOpened(reg);
		// Handing the registration's result back is what closes the login screen.
		shadowOf(login).receiveResult(open.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
	}

	// S4: the form refuses a short name, a short password and a bad e-mail; the server refuses a taken name
	@Test
	public void registerFormRefusesBadInput() {
		String taken = name("rt");
		server.addUser(taken, "secret1");
		loggedOut();
		RegistActivity reg = start(RegistActivity.class);
		int sent = calls("account/api/register/");
		type(reg, R.id.regist_username, "a");
		type(reg, R.id.regist_password, "secret3");
		type(reg, R.id.regist_email, "a@example.com");
		click(reg, R.id.regist_relative);
		assertEquals("帐号至少2个字符", text(reg, R.id.error_text));
		type(reg, R.id.regist_username, "ab");
		// Five characters, under the minimum of 6.
		type(reg, R.id.regist_password, "12345");
		click(reg, R.id.regist_relative);
		assertEquals("密码至少6个字符", text(reg, R.id.error_text));
		type(reg, R.id.regist_password, "123456");
		// An address with no @.
		type(reg, R.id.regist_email, "ab.example.com");
		click(reg, R.id.regist_relative);
		assertEquals("邮箱格式不正确", text(reg, R.id.error_text));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.regist_normal_tip).getVisibility());
		assertEquals(sent, calls("account/api/register/"));

		type(reg, R.id.regist_username, taken);
		type(reg, R.id.regist_email, "ab@example.com");
		click(reg, R.id.regist_relative);
		assertTrue(waitFor(() -> "用户名已经存在".equals(toast())));
		assertTrue(reg.findViewById(R.id.regist_relative).isEnabled());
		assertFalse(reg.isFinishing());
		assertFalse(Var.isLogin());
	}

	// S5
	@Test
	public void logoutClearsTheUserAndShowsTheLoginPanel() {
		loginAs(name("lo"));
		Activity home = start(HomeActivity.class); // registers push for the user
		// A saved draft, so the logout can be seen to clear it.
		Preference.saveStringPreferences(home, "questioncontent", "草稿");
		Var.allGroup.put(1, new Group());
		settle();
		assertNotNull(XGPushManager.getAccount());
		ActivityController<ActUser> c = Robolectric.buildActivity(ActUser.class).setup();
		ActUser mine = c.get();
		assertEquals(View.GONE, mine.findViewById(R.id.viewUnlogin).getVisibility());
		click(mine, R.id.viewSet);
		UserSettingActivity set = next(mine, UserSettingActivity.class);
		click(set, R.id.user_exit_login);
		assertTrue(set.isFinishing());
		assertFalse(Var.isLogin());
		// Reading the user back from storage shows the logout also cleared it there.
		Var.readUser();
		assertEquals(0, Var.user.uid);
		// The default "x" would come back if the key were gone; "" shows the draft was overwritten
		// with an empty string.
		assertEquals("", Preference.getStringPreferences(home, "questioncontent", "x"));
		assertTrue(Var.allGroup.isEmpty());
		settle();
		assertNull(XGPushManager.getAccount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_exit_success), toast());
		// The mine tab only shows the login panel after it is resumed.
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.viewUnlogin).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.scrollUser).getVisibility());
	}
}
