package com.tellarix.xueba.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An AdapterView that lays its adapter's items out in one row, left to right, scrolled sideways
 * by dragging or flinging; a tap on an item goes to the OnItemClickListener. Every item has its
 * view (the app's rows are few), rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	ListAdapter adapter;
	boolean dirty = true;
	int contentWidth;
	final Scroller scroller;
	final GestureDetector gestures;
	final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				scrollTo(getScrollX() + (int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX(), y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View c = getChildAt(i);
					if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
						playSoundEffect(android.view.SoundEffectConstants.CLICK);
						performItemClick(c, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = a;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		scroller.forceFinished(true);
		scrollTo(0, 0);
		observer.onChanged();
	}

	/** No item stays selected in this row. */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the item at the position into view. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			View c = getChildAt(position);
			if (c.getLeft() < getScrollX())
				scrollTo(c.getLeft(), 0);
			else if (c.getRight() > getScrollX() + getWidth())
				scrollTo(c.getRight() - getWidth(), 0);
		}
	}

	int maxScroll() {
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(maxScroll(), x)), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	/** Makes a view for every item when the data changed, and measures them for this height. */
	void fill(int heightMeasureSpec) {
		if (dirty) {
			removeAllViewsInLayout();
			int n = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < n; i++) {
				View v = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				if (lp == null)
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				addViewInLayout(v, -1, lp, true);
			}
			dirty = false;
		}
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			c.measure(ws, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			contentWidth += c.getMeasuredWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fill(heightMeasureSpec);
		int h = 0;
		for (int i = 0; i < getChildCount(); i++)
			h = Math.max(h, getChildAt(i).getMeasuredHeight());
		setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dirty)
			fill(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, getPaddingTop(), x + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
		scrollTo(getScrollX(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestures.onTouchEvent(ev) || handled;
	}
}
