package com.df.global;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A ticker in a RelativeLayout: the rows added show one at a time, and every few seconds the row
 * shown slides up and out while the next one slides in from below, round and round. It runs while
 * the host is on screen. A new RollNotify on the same host takes the place of the one before.
 */
public class RollNotify {
	/** How long a row stays, in ms. */
	public static long interval = 3000;
	static final long SLIDE_MS = 500;
	/**
	 * Hosts are weak keys: a host nothing else holds drops out of the map along with its ticker.
	 */
	static Map<RelativeLayout, RollNotify> sByHost = new WeakHashMap<RelativeLayout, RollNotify>();

	RelativeLayout mHost;
	ArrayList<View> mRows = new ArrayList<View>();
	int mCurrent = 0;
	boolean mStopped = false;
	Handler mHandler = new Handler(Looper.getMainLooper());

	Runnable mNext = new Runnable() {
		@Override
		public void run() {
			next();
		}
	};

	View.OnAttachStateChangeListener mAttach = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			schedule();
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			mHandler.removeCallbacks(mNext);
		}
	};

	public RollNotify(RelativeLayout host) {
		mHost = host;
		RollNotify before = sByHost.get(host);
		// The old ticker's rows and attach listener come out before this one takes over the host.
		if (before != null) {
			before.stop();
		}
		sByHost.put(host, this);
		host.addOnAttachStateChangeListener(mAttach);
	}

	/** Adds a row; the first row shows at once. */
	public void add(View v) {
		if (mStopped) {
			return;
		}
		// A view can have only one parent, and addView would throw otherwise.
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Only the first row is visible; the others stay GONE until their turn.
		v.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
		mHost.addView(v, lp);
		mRows.add(v);
		// Ticking starts once there is a second row. Later rows join the cycle that is already
		// running.
		if (mRows.size() == 2) {
			schedule();
		}
	}

	public int size() {
		return mRows.size();
	}

	/** The index of the row shown. */
	public int getCurrent() {
		return mCurrent;
	}

	/** Stops the ticker and takes its rows out of the host. */
	public void stop() {
		mStopped = true;
		mHandler.removeCallbacks(mNext);
		mHost.removeOnAttachStateChangeListener(mAttach);
		for (View v : mRows) {
			v.clearAnimation();
			mHost.removeView(v);
		}
		mRows.clear();
		// A ticker that has been replaced must not remove the entry of the one that replaced it.
		if (sByHost.get(mHost) == this) {
			sByHost.remove(mHost);
		}
	}

	void schedule() {
		// Taking out the pending step first keeps at most one queued. Otherwise attach and add
		// could both post one and double the pace.
		mHandler.removeCallbacks(mNext);
		// A detached host gets no steps; attaching it again restarts them.
		if (!mStopped && mRows.size() > 1 && mHost.isAttachedToWindow()) {
			mHandler.postDelayed(mNext, interval);
		}
	}

	/** Slides the row shown out and the next one in. */
	void next() {
		if (mStopped || mRows.size() < 2) {
			return;
		}
		final View out = mRows.get(mCurrent);
		// The index wraps round: with 3 rows, row 2 is followed by row 0.
		mCurrent = (mCurrent + 1) % mRows.size();
		View in = mRows.get(mCurrent);

		// Distances are in parent heights: the old row goes from 0 to -1 (up and out), and the new
		// one comes from +1 (below) to 0.
		Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1);
		outAnim.setDuration(SLIDE_MS);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				// With two rows the old row can already be current again; it must stay visible
				// then.
				if (mRows.indexOf(out) != mCurrent) {
					out.setVisibility(View.GONE);
				}
			}
		});
		Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0);
		inAnim.setDuration(SLIDE_MS);

		// The incoming row must be visible before its slide starts, or it would not be drawn.
		in.setVisibility(View.VISIBLE);
		out.startAnimation(outAnim);
		in.startAnimation(inAnim);
		// Without drawing (an off-screen window) the end callback may not come: hide it anyway.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!mStopped && mRows.indexOf(out) != mCurrent) {
					out.setVisibility(View.GONE);
				}
			}
		}, SLIDE_MS);
		// The next step is timed from the start of this slide, so a row shows for interval ms in
		// all.
		schedule();
	}
}
