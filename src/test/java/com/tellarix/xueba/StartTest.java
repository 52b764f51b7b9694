package com.tellarix.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.alrebex.activity.main.HomeActivity;
import com.alrebex.activity.question.QuestionActivity;

/**
 * The start: the launcher from the manifest, the splash handing over to Home, and Home's question tab
 * listing the server's questions. A PNG of each screen it shows lands in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends Harness {
	@Test
	public void splashHandsOverToHomeWithTheServersQuestions() throws Exception {
		ask(server.addUser("提问者", "secret1"), "三角形内角和是多少?", 1, 1, 0);
		// The launcher is looked up from the manifest rather than named, so the test starts
		// whichever activity the manifest marks as the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		screen(splash);
		settle();
		// Two seconds of main-looper time pass so the splash can hand over to Home before next()
		// looks for the started activity.
		idleFor(2000);
		HomeActivity home = next(splash, HomeActivity.class);
		assertTrue(splash.isFinishing());
		Activity tab = tab(home);
		assertEquals(QuestionActivity.class, tab.getClass());
		final View page = tab.getWindow().getDecorView();
		// The question list fills after the server answers, so the test polls for rows instead of
		// checking them at once.
		assertTrue(waitFor(() -> rows(page) > 0));
		settle();
		screen(home);
	}

	/** How many data rows the lists under v show. */
	static int rows(View v) {
		int n = 0;
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			if (l.getAdapter() != null)
				n += l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
		}
		// A ListView is also a ViewGroup, so its children are searched as well, and every list in
		// the tree adds to the total.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				n += rows(((android.view.ViewGroup) v).getChildAt(i));
		return n;
	}

	/** Writes the activity's window as a PNG, named after the activity, and prints the name. */
	static void screen(Activity act) throws Exception {
		View root = act.getWindow().getDecorView();
		int w = 480, h = 800;
		// The window gets a fixed 480x800 measure and layout, so every PNG has the same size
		// whatever display the test runs on.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file is named by the simple class name, so a second shot of the same activity
		// overwrites the first.
		try (FileOutputStream out = new FileOutputStream(new File(dir, act.getClass().getSimpleName() + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + act.getClass().getName());
	}
}
