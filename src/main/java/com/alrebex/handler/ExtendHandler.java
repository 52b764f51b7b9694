package com.alrebex.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alrebex.activity.main.HomeActivity;

import java.lang.ref.WeakReference;

/**
 * The splash screen's handler: message {@link #GO_HOME} (100) opens HomeActivity and closes the
 * splash. A splash already closed by the user is left closed.
 */
public class ExtendHandler extends Handler {
	public static final int GO_HOME = 100;
	/**
	 * Held weakly, so a message still queued does not keep a closed splash in memory.
	 */
	final WeakReference<Activity> act;

	public ExtendHandler(Activity act) {
		this.act = new WeakReference<Activity>(act);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity a = act.get();
		// Other messages are ignored, as is one that comes after the splash has closed.
		if (msg.what != GO_HOME || a == null || a.isFinishing())
			return;
		a.startActivity(new Intent(a, HomeActivity.class));
		a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		a.finish();
	}
}
