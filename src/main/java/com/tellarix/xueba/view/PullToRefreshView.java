package com.tellarix.xueba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout around a list (or any scrolling view) that refreshes when pulled down:
 * at the list's top a drag downwards pulls a header (built here) into view; let go once it shows
 * whole and it stays in "正在刷新..." and calls the {@link OnHeaderRefreshListener}, until the
 * caller's onHeaderRefreshComplete(). At the list's end a drag upwards lifts the list over a
 * short "到底了" footer that springs back, unless hideFooter() was called.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	static final int RATIO = 2, NONE = 0, HEADER = 1, FOOTER = 2;
	final PullHeader header;
	final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int headerHeight, footerHeight, touchSlop;
	int mode = NONE, footerOffset = 0;
	float startY, downY;
	boolean footerShown = true;
	OnHeaderRefreshListener headerListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new PullHeader(context);
		headerHeight = header.fullHeight();
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
		footerHeight = headerHeight / 2;
		footerPaint.setColor(0xFF888888);
		footerPaint.setTextAlign(Paint.Align.CENTER);
		footerPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		setWillNotDraw(false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	/** No footer: a drag upwards at the list's end does nothing here. */
	public void hideFooter() {
		footerShown = false;
		setFooterOffset(0);
	}

	/** Ends a refresh: the header slides away and shows the time of this update next time. */
	public void onHeaderRefreshComplete() {
		header.updated();
		header.show(PullHeader.DONE);
		setHeaderTop(-headerHeight);
	}

	void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	/** Lifts the wrapped view by px, showing the footer text in the strip below it. */
	void setFooterOffset(int px) {
		footerOffset = px;
		View v = content();
		if (v != null)
			v.setTranslationY(-px);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (footerOffset > 0)
			canvas.drawText("到底了", getWidth() / 2f,
					getHeight() - footerOffset / 2f - (footerPaint.ascent() + footerPaint.descent()) / 2f, footerPaint);
	}

	/** The scrolling view this wraps: the first child after the header. */
	View content() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) != header)
				return getChildAt(i);
		return null;
	}

	boolean canScroll(int direction) {
		View v = content();
		if (v == null)
			return false;
		if (v instanceof AbsListView)
			return ((AbsListView) v).canScrollList(direction);
		return v.canScrollVertically(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (header.state == PullHeader.REFRESHING)
				break;
			if (y - downY > touchSlop && !canScroll(-1))
				mode = HEADER;
			else if (downY - y > touchSlop && footerShown && !canScroll(1))
				mode = FOOTER;
			if (mode != NONE) {
				startY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		int dy = (int) ((y - startY) / RATIO);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE && header.state != PullHeader.REFRESHING) {
				// no child took the press: start the same way as when intercepting
				if (onInterceptTouchEvent(ev))
					dy = 0;
				else
					return true;
			}
			if (mode == HEADER) {
				dy = Math.max(dy, 0);
				header.show(dy >= headerHeight ? PullHeader.RELEASE_TO_REFRESH : PullHeader.PULL_TO_REFRESH);
				setHeaderTop(dy - headerHeight);
			} else if (mode == FOOTER) {
				setFooterOffset(Math.min(footerHeight, Math.max(-dy, 0)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mode == HEADER && header.state == PullHeader.RELEASE_TO_REFRESH
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				header.show(PullHeader.REFRESHING);
				setHeaderTop(0);
				if (headerListener != null)
					headerListener.onHeaderRefresh(this);
				else
					onHeaderRefreshComplete();
			} else if (mode == HEADER) {
				header.show(PullHeader.DONE);
				setHeaderTop(-headerHeight);
			} else if (mode == FOOTER) {
				setFooterOffset(0);
			}
			mode = NONE;
			return true;
		}
		return true;
	}
}
