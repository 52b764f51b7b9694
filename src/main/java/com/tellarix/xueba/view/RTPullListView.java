package com.tellarix.xueba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh: pulled down from its top, a header (built here, the list's
 * first header view) follows the finger; let go once the header shows whole and it stays in
 * "正在刷新..." and calls the {@link OnRefreshListener}, until the caller's onRefreshComplete().
 * Let go earlier and it slides away. Taps and scrolls that are no pull reach the list as usual.
 */
public class RTPullListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int DONE = PullHeader.DONE, PULL_TO_REFRESH = PullHeader.PULL_TO_REFRESH,
			RELEASE_TO_REFRESH = PullHeader.RELEASE_TO_REFRESH, REFRESHING = PullHeader.REFRESHING;
	/** The header moves half as far as the finger. */
	static final int RATIO = 2;

	final PullHeader header;
	final int headerHeight, touchSlop, pad;
	boolean recorded, pulling;
	float startY;
	OnRefreshListener refreshListener;

	public RTPullListView(Context context) {
		this(context, null);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new PullHeader(context);
		pad = header.getPaddingTop();
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerHeight = header.fullHeight();
		showState(DONE);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public boolean isRefreshing() {
		return header.state == REFRESHING;
	}

	/** Ends a refresh: the header slides away and shows the time of this update next time. */
	public void onRefreshComplete() {
		header.updated();
		showState(DONE);
	}

	/** Header state and height (through its top padding); dy is the pulled distance in pixels. */
	void showState(int s, int dy) {
		header.show(s);
		int top = s == DONE ? -headerHeight : s == REFRESHING ? 0 : dy - headerHeight;
		header.setPadding(0, top + pad, 0, pad);
	}

	void showState(int s) {
		showState(s, 0);
	}

	boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		int state = header.state;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			recorded = atTop();
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING)
				break;
			if (!recorded && atTop()) {
				recorded = true;
				startY = y;
			}
			if (recorded && (pulling || y - startY > touchSlop)) {
				if (!pulling) {
					// the gesture is the pull's from here on: the list forgets its press
					pulling = true;
					startY += touchSlop;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				int dy = (int) ((y - startY) / RATIO);
				showState(dy >= headerHeight ? RELEASE_TO_REFRESH : dy > 0 ? PULL_TO_REFRESH : DONE, Math.max(dy, 0));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recorded = false;
			if (pulling) {
				pulling = false;
				if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					showState(REFRESHING);
					setSelection(0);
					if (refreshListener != null)
						refreshListener.onRefresh();
					else
						showState(DONE);
				} else {
					showState(DONE);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
