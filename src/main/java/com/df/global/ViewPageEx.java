package com.df.global;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pages side by side, one shown at a time: a swipe or a tab of the linked RadioGroup turns the
 * page, and OnPageSelected is told the new index. setRadio links the tabs and a sliding underline
 * that follows the pages.
 */
public class ViewPageEx extends ViewGroup {

	public interface OnPageSelected {
		void run(int index);
	}

	/** The tabs linked by setRadio, one for each page. */
	public ArrayList<RadioButton> radioView = new ArrayList<RadioButton>();

	OnPageSelected mOnPageSelected;
	int mCurrent = 0;
	RadioGroup mTabs;
	View mSlide;
	/** The underline's width fixed by the layout, or 0: as wide as a tab. */
	int mSlideWidth = 0;
	Scroller mScroller;
	VelocityTracker mVelocity;
	int mTouchSlop;
	int mMinFling;
	float mDownX, mDownY, mLastX;
	boolean mDragging = false;

	public ViewPageEx(Context context) {
		super(context);
		init(context);
	}

	public ViewPageEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPageEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// Four times the system minimum, so slow drags settle on the nearest page instead of
		// turning one.
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnPageSelected(OnPageSelected l) {
		mOnPageSelected = l;
	}

	// ---------------------------------------------------------------- pages

	/** Adds a new ListView as the last page and returns it. */
	public ListView addListView(Activity act) {
		ListView lv = new ListView(act);
		addViewByVi(lv);
		return lv;
	}

	/** Adds v as the last page. */
	public View addViewByVi(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// With linked tabs, a page added later also gets its tab.
		fitTabs();
		return v;
	}

	/** Inflates the layout as the last page and returns its root. */
	public View addViewId(int layoutRes) {
		View v = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		return addViewByVi(v);
	}

	public int getPageCount() {
		return getChildCount();
	}

	public int getCurrentIndex() {
		return mCurrent;
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Turns to page index (with a slide); OnPageSelected is told when the page changes. */
	public void setCurrentItem(int index) {
		// Before layout there is no width to slide across, so it jumps.
		setCurrentItem(index, getWidth() > 0);
	}

	public void setCurrentItem(int index, boolean smooth) {
		if (getChildCount() == 0) {
			return;
		}
		// Out-of-range indexes are pinned: with 3 pages, 5 gives 2 and -1 gives 0.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		// The scroll and the tab check run even when the index is unchanged, so setting the same
		// page snaps back to it. Only the callback needs a change.
		boolean changed = index != mCurrent;
		mCurrent = index;
		scrollToPage(smooth);
		checkTab();
		if (changed && mOnPageSelected != null) {
			// An error in the callback is logged and does not undo the turn.
			try {
				mOnPageSelected.run(index);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
		}
	}

	void scrollToPage(boolean smooth) {
		int target = mCurrent * pageWidth();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (smooth && getScrollX() != target) {
			int dx = target - getScrollX();
			mScroller.startScroll(getScrollX(), 0, dx, 0,
					Math.min(400, 100 + Math.abs(dx) * 300 / Math.max(1, pageWidth())));
			// Only one frame loop may run, or the slide would advance twice per frame.
			removeCallbacks(mScrollStep);
			postOnAnimation(mScrollStep);
		} else {
			scrollTo(target, 0);
		}
	}

	/** One frame of the slide to a page. */
	Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Once the scroller is done the loop stops posting itself.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	int pageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	// ---------------------------------------------------------------- tabs

	/**
	 * Links the tabs: a tab turns to its page, the page checks its tab, and slide (when not null)
	 * follows the pages under the tabs: as wide as a tab, or centred under it when the layout
	 * gives it a fixed width. The RadioButtons of tabs become
	 * radioView, in order; when there are fewer than pages, tabs are added so that each page has
	 * one.
	 */
	public void setRadio(RadioGroup tabs, View slide) {
		mTabs = tabs;
		mSlide = slide;
		ViewGroup.LayoutParams lp = slide == null ? null : slide.getLayoutParams();
		boolean weighted = lp instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) lp).weight > 0;
		// MATCH_PARENT (-1), WRAP_CONTENT (-2) and a weighted width all become 0, meaning as wide
		// as a tab.
		mSlideWidth = lp == null || weighted ? 0 : Math.max(0, lp.width);
		radioView = new Global().getRadioGroupButton(tabs);
		fitTabs();
		checkTab();
		// Tab positions are known only after the tabs are laid out, so the underline is placed
		// again then.
		tabs.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				moveSlide();
			}
		});
		moveSlide();
	}

	/** Adds tabs, like the last one, until each page has one, and links each tab to its page. */
	void fitTabs() {
		if (mTabs == null) {
			return;
		}
		// Tabs are only ever added; extra tabs beyond the pages are kept.
		while (radioView.size() < getChildCount()) {
			radioView.add(newTab());
		}
		// Every tab's listener is set again, each one capturing its own index.
		for (int i = 0; i < radioView.size(); i++) {
			final int index = i;
			radioView.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
		}
	}

	RadioButton newTab() {
		RadioButton rb = new RadioButton(getContext());
		rb.setButtonDrawable(null);
		rb.setGravity(android.view.Gravity.CENTER);
		// Without a tab to copy, tabs share the row equally: width 0, weight 1.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		if (!radioView.isEmpty()) {
			RadioButton like = radioView.get(radioView.size() - 1);
			rb.setTextColor(like.getTextColors());
			rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, like.getTextSize());
			rb.setPadding(like.getPaddingLeft(), like.getPaddingTop(), like.getPaddingRight(),
					like.getPaddingBottom());
			// A Drawable instance draws for one view at a time, so each tab gets a new one from
			// the shared constant state.
			rb.setBackground(copy(like.getBackground()));
			// RadioButton.getButtonDrawable exists only from API 23.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				rb.setButtonDrawable(copy(like.getButtonDrawable()));
			}
			if (like.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams o = (LinearLayout.LayoutParams) like.getLayoutParams();
				lp = new RadioGroup.LayoutParams(o.width, o.height, o.weight);
				lp.gravity = o.gravity;
			}
		}
		// RadioGroup tracks its checked button by id, so each new tab needs an id of its own.
		rb.setId(View.generateViewId());
		mTabs.addView(rb, lp);
		return rb;
	}

	static android.graphics.drawable.Drawable copy(android.graphics.drawable.Drawable d) {
		// A drawable without a constant state cannot be copied, and the tab goes without it.
		return d == null || d.getConstantState() == null ? null : d.getConstantState().newDrawable();
	}

	void checkTab() {
		if (mCurrent < radioView.size()) {
			RadioButton rb = radioView.get(mCurrent);
			// Checking is skipped when the tab is already checked, so setting the same page again
			// does not fire a check change.
			if (!rb.isChecked()) {
				rb.setChecked(true);
			}
		}
		moveSlide();
	}

	/** Puts the underline under the tab of the page shown, or between two tabs during a swipe. */
	void moveSlide() {
		if (mSlide == null || radioView.isEmpty()) {
			return;
		}
		// The position counts in pages: with a width of 1000 and scrollX 1500, pos = 1.5. That
		// gives i = 1 and f = 0.5, so the underline sits halfway between tabs 1 and 2.
		float pos = pageWidth() > 0 ? (float) getScrollX() / pageWidth() : mCurrent;
		// Pages past the last tab keep the underline under the last tab.
		pos = Math.max(0, Math.min(pos, radioView.size() - 1));
		int i = (int) pos;
		float f = pos - i;
		RadioButton a = radioView.get(i);
		RadioButton b = radioView.get(Math.min(i + 1, radioView.size() - 1));
		// Tabs not yet laid out are skipped; the tabs' layout listener places the underline later.
		if (a.getWidth() == 0) {
			return;
		}
		float left = a.getLeft() + (b.getLeft() - a.getLeft()) * f;
		int width = Math.round(a.getWidth() + (b.getWidth() - a.getWidth()) * f);
		// An underline of its own fixed width keeps it (at most a tab's width), centred under the tab.
		int slideWidth = mSlideWidth > 0 ? Math.min(mSlideWidth, width) : width;
		left += (width - slideWidth) / 2f;
		final ViewGroup.LayoutParams lp = mSlide.getLayoutParams();
		if (lp != null && lp.width != slideWidth) {
			lp.width = slideWidth;
			// Weight is cleared so the width set here is not overridden by the weight.
			if (lp instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) lp).weight = 0;
			}
			// Set after this pass: a size set during layout would be lost.
			mSlide.post(new Runnable() {
				@Override
				public void run() {
					mSlide.setLayoutParams(lp);
				}
			});
		}
		// left is within the tabs; the underline's own position is taken relative to them.
		int[] tabsAt = new int[2];
		int[] slideAt = new int[2];
		mTabs.getLocationInWindow(tabsAt);
		mSlide.getLocationInWindow(slideAt);
		// The current translation is subtracted, so repeated calls do not add up their shifts.
		float slideBase = slideAt[0] - mSlide.getTranslationX();
		mSlide.setTranslationX(tabsAt[0] + left - slideBase);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		moveSlide();
	}

	// ---------------------------------------------------------------- layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int padW = getPaddingLeft() + getPaddingRight();
		int padH = getPaddingTop() + getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified width, pages take their own width; otherwise each page is exactly
		// the inner width.
		int childW = wMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, width - padW), MeasureSpec.EXACTLY);
		int childH = hMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(Math.max(0, height - padH), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(0, height - padH), hMode);
		int maxW = 0, maxH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.measure(childW, childH);
			maxW = Math.max(maxW, c.getMeasuredWidth());
			maxH = Math.max(maxH, c.getMeasuredHeight());
		}
		if (wMode == MeasureSpec.UNSPECIFIED) {
			width = maxW + padW;
		}
		if (hMode != MeasureSpec.EXACTLY) {
			// AT_MOST uses the tallest page, up to the limit given.
			height = hMode == MeasureSpec.AT_MOST ? Math.min(height, maxH + padH) : maxH + padH;
			// Pages are as tall as the tallest one.
			int exactH = MeasureSpec.makeMeasureSpec(Math.max(0, height - padH), MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredWidth(),
						MeasureSpec.EXACTLY), exactH);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Page i starts i page widths to the right; scrollX chooses the one shown.
			int left = getPaddingLeft() + i * w;
			c.layout(left, getPaddingTop(), left + c.getMeasuredWidth(),
					getPaddingTop() + c.getMeasuredHeight());
		}
		// A running slide or drag is not snapped back to the current page.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrent * w, 0);
		}
		moveSlide();
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With one page there is nothing to swipe, so children get every event.
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch during a slide catches the pages where they are and drags from there.
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				mScroller.abortAnimation();
			}
			track(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// The horizontal distance must beat the vertical by 1.5 times, so vertical scrolling
			// in a page stays with the page. For example, 30 px across and 15 down starts a swipe.
			if (dx > mTouchSlop && dx > dy * 1.5f) {
				mDragging = true;
				mLastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			track(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		// Each event is tracked before the switch, so the UP event counts in the fling velocity.
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Taking the down event is what lets the moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int max = (getChildCount() - 1) * pageWidth();
				// Moving the finger left raises scrollX, which shows the next page.
				int x = Math.round(getScrollX() + mLastX - ev.getX());
				// Dragging stops at the first and last pages.
				scrollTo(Math.max(0, Math.min(x, max)), 0);
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				int target = mCurrent;
				float vx = 0;
				if (mVelocity != null) {
					mVelocity.computeCurrentVelocity(1000);
					vx = mVelocity.getXVelocity();
				}
				// A cancel never flings. A negative velocity (finger moving left) turns to the
				// next page; setCurrentItem pins a target past either end.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(vx) > mMinFling) {
					target = vx < 0 ? mCurrent + 1 : mCurrent - 1;
				} else if (pageWidth() > 0) {
					// Otherwise the nearest page wins: a page more than half shown is chosen.
					target = Math.round((float) getScrollX() / pageWidth());
				}
				mDragging = false;
				setCurrentItem(target, true);
			}
			if (mVelocity != null) {
				// The tracker is returned to its pool and obtained again on the next touch.
				mVelocity.recycle();
				mVelocity = null;
			}
			return true;
		}
		return true;
	}

	void track(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
	}
}
