package com.tellarix.xueba;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.Var;
import com.data.model.UserInfo;
import com.tellarix.server.StubServer;
import com.tellarix.server.TestServer;

/** What the job tests share: the server, a logged-in user, driving screens, waiting for the app's threads. */
@RunWith(AppRunner.class)
public abstract class Harness {
	/**
	 * One server serves every test class, so tests keep apart by making new users through name()
	 * rather than by resetting it.
	 */
	protected static final StubServer server = TestServer.SERVER;

	/**
	 * Each test is a new process for the app: its statics that a device would lose with the process (the
	 * application context, the open database, the user in memory) go, so the next test's application sets
	 * its own.
	 */
	@After
	public void endProcess() {
		// Cleared after each test, so nothing here outlives a test even when it fails.
		Global.appContext = null;
		Sys.appContext = null;
		Var.db = null;
		// A fresh empty user rather than null, so code that reads Var.user before a login does not
		// trip on null.
		Var.user = new UserInfo();
	}

	/** Runs the main looper until cond holds, while the app's threads talk to the server (at most 15 s). */
	protected static boolean waitFor(Callable<Boolean> cond) {
		// Deadline in nanoseconds: 15_000_000_000 ns is 15 s. nanoTime is used because it does not
		// jump with the wall clock.
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			// Runs what the app's threads posted to the main thread before cond is checked, so
			// cond sees the result.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(cond.call()))
					return true;
				Thread.sleep(20);
			} catch (Exception e) {
				// A throwing cond fails the test at once rather than being retried until the
				// deadline.
				throw new AssertionError(e);
			}
		}
		// Timing out is not a failure here; the caller asserts on the result.
		return false;
	}

	/** Lets the app's threads finish what they started: waits until the server has been quiet for a while. */
	protected static void settle() {
		// -1 can never equal a list size, so the first poll never counts as quiet.
		int last = -1;
		for (int quiet = 0; quiet < 10;) {
			int now = server.calls.size();
			// Any new server call resets the count: ten polls in a row with no new call, about 300
			// ms, ends the wait.
			quiet = now == last ? quiet + 1 : 0;
			last = now;
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last run for callbacks posted after the final poll.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static int seq;

	/** A user name no other test has (2-16 letters or digits): the prefix, a counter and the clock. */
	protected static String name(String prefix) {
		// The clock part is the nanosecond remainder below 10^9 in base 36, so at most six
		// characters, since 36^6 is above 10^9.
		return prefix + (++seq) + Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	/** A user on the server, saved in the app as a login does. */
	protected static StubServer.User loginAs(String name) {
		StubServer.User u = server.addUser(name, "secret1");
		UserInfo info = new UserInfo();
		info.uid = u.uid;
		info.user_name = u.user_name;
		info.salt = u.salt;
		Var.user = info;
		Var.writeUser();
		Var.db = null; // as a login does: the next use opens the database with this user's tables
		return u;
	}

	/** Posts a form to the server as user u (null: anonymous), the way the app's Http.post does; returns the reply. */
	protected static String post(StubServer.User u, String path, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			// Reads key/value pairs; an odd last key without a value is dropped.
			for (int i = 0; i + 1 < keyValues.length; i += 2)
				form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
			// The credentials go last; without a user the form ends with a trailing '&'.
			if (u != null)
				form.append("ver_id=").append(u.uid).append("&ver_salt=").append(URLEncoder.encode(u.salt, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(server.root() + path).openConnection();
			// Sending a body makes HttpURLConnection use POST.
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// An HTTP error status makes getInputStream throw, which fails the test below.
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;)
					out.write(b, 0, n);
				return out.toString("UTF-8");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A question by u, posted through the server's API; returns its id. */
	protected static long ask(StubServer.User u, String text, int grade, int subject, int reward) {
		String reply = post(u, "publish/api/pub_question/", "question_content", text, "grade_id", "" + grade, "subject_id", "" + subject,
				"integral", "" + reward);
		// The new id comes back as a quoted string of digits in the "data" field; the first match
		// is taken.
		Matcher m = Pattern.compile("\"data\":\"(\\d+)\"").matcher(reply);
		if (!m.find())
			throw new AssertionError(reply);
		return Long.parseLong(m.group(1));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Taking the next started intent removes it, so a second call sees the activity started
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The activity of Home's current tab. Robolectric's TabHost keeps each tab's intent without starting it,
	 * so the test starts it and puts its window's views into Home's tab content, as the TabHost's activity
	 * manager would.
	 */
	protected static Activity tab(Activity home) {
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		Activity act;
		try {
			// Stops at resume: the window is not shown on its own, because its decor view goes
			// into Home's tab content below.
			act = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.create().start().postCreate(null).resume().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.tabcontent);
		// Drops the previous tab's views so only the current tab's activity is in the content.
		content.removeAllViews();
		// -1 is MATCH_PARENT in both directions.
		content.addView(act.getWindow().getDecorView(), new ViewGroup.LayoutParams(-1, -1));
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * Starts a second UI thread with its own looper, runs action on it and returns its handler. Robolectric's
	 * main looper can't run nested, so a job whose dialog waits in a nested Looper.loop (DialogComment.showBlock,
	 * Sys.blockDialog) is clicked here, as on the device's UI thread; the test posts the dialog's buttons to the
	 * returned handler, so the throw that ends the wait lands in that loop.
	 */
	protected static Handler nestedUi(Runnable action) {
		// A one-element array, because the lambda can only capture effectively final locals.
		final Handler[] handler = new Handler[1];
		final CountDownLatch ready = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			Looper.prepare();
			handler[0] = new Handler(Looper.myLooper());
			// Counted down before the loop starts; action is posted first and runs as soon as
			// Looper.loop begins.
			ready.countDown();
			handler[0].post(action);
			Looper.loop();
		});
		// Daemon, so a loop that never quits does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return handler[0];
	}

	/** The latest toast's text, also for a toast showing its own TextView (Global.showToast). */
	protected static String shown() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		if (t.getView() instanceof TextView)
			return ((TextView) t.getView()).getText().toString();
		return toast();
	}

	/** The first view of type cls under v. */
	protected static <T extends View> T find(View v, Class<T> cls) {
		// Depth first, v itself before its children; null when nothing matches.
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// Fails with the resource name of the id rather than a NullPointerException on the click.
		if (v == null)
			throw new AssertionError("no view " + act.getResources().getResourceEntryName(id));
		v.performClick();
		// Lets the click's posted work run before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}
}
