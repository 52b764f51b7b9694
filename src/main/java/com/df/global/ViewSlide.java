/*
 * Lets the view be dragged vertically by changing its own layout top margin, while horizontal or
 * tiny early moves are left to child views. onInterceptTouchEvent records the down position and
 * time and decides whether to take a move. onTouchEvent then applies each move's delta, clamped
 * between viewY minus maxTopView's height and viewY plus maxBottomLen. On up or cancel, restoreH
 * steps the view back up to viewY. viewY, prevY and downTime are shared by these handlers.
 */
package com.df.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical drag container that moves itself by changing its own top margin. Upward travel is
 * capped by the height of maxTopView and downward travel by maxBottomLen, with both measured from
 * the top position seen on the first intercepted event.
 */
public class ViewSlide extends LinearLayout {
	public ViewSlide(Context context) {
		super(context);
	}
	public ViewSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressLint("NewApi")
	public ViewSlide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	View		maxTopView;
	/**
	 * maxTopView must be set before any vertical move reaches the intercept or touch handlers,
	 * because both read its height without a null check.
	 */
	public void setMax(View max, int maxBottom ){
		maxTopView	= max;
		maxBottomLen	= maxBottom;
	}
	int maxBottomLen	= 0;
	/**
	 * Rest position; -1 means unset. It is taken from getTop() on the first intercepted event and
	 * never reset, so every clamp is relative to it.
	 */
	int  		viewY			= -1;
	Handler		hand			= new Handler();
	/**
	 * When true, moves are never intercepted, so children keep the gesture.
	 */
	public boolean stopSlide	= false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean re					= false;
		if (viewY<0)	viewY	= getTop();
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			prevX			= (int)ev.getRawX();
			prevY			= (int)ev.getRawY();
			downTime	= SystemClock.uptimeMillis();
		}else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (stopSlide==true)	return false;
			int lenX	= ((int)(ev.getRawX() - prevX));
			int lenY	= (int)(ev.getRawY() - prevY);
			
			// Horizontal-leaning moves go to children, e.g. lenX=20, lenY=10 returns false.
			if (lenY ==0 || Math.abs(lenY) < Math.abs(lenX))		return false;
			
			// sub is negative while the view sits above viewY; once it has risen the full height
			// of maxTopView, further upward drags go to children.
			int sub	= getTop() - viewY;
			if (-sub >= maxTopView.getHeight() && lenY < 0)
				return false;
			
			// Moves under 5dp are taken only after 80ms since the down event, so quick taps still
			// reach children.
			if (Math.abs(lenY)<Global.dp2px(5)) {
				if (SystemClock.uptimeMillis() - downTime<80)	return false;
			}
			
			re	= true;

		}else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			
		}else if (ev.getAction() == MotionEvent.ACTION_UP	) {
		}else {
		}

		return re;
	}
	
	/**
	 * Each pass lifts 25px and reposts itself until one more step would reach viewY, then snaps
	 * exactly. E.g. viewY=100, top=160: 135, 110, then 110-25=85<=100 gives -10, ending at 100.
	 */
	void restoreH()	{
		int len	= -25;
		if (getTop()+ len<=viewY)	{
			addTopMargin( viewY - getTop());
		}else {
			addTopMargin( len);
			hand.post(new Runnable() {
				@Override
				public void run() {
					restoreH();
				}
			});
		}
	}
	long downTime	= 0;
	public Runnable	onTopStop	= null;
	public Runnable	onTopStart	= null;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean re					= false;
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			
		}else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Delta since the previous move, because prevY is advanced each time; the first move
			// measures from the position saved on down.
			int len = (int)(ev.getRawY() - prevY);
			prevY	= (int)ev.getRawY();
			
			final int sub		= getTop()- viewY;
			// A move past the upper limit pins the view there, runs onTopStop and re-dispatches
			// the event as DOWN so children start a fresh gesture from this point.
			if (-sub-len >= maxTopView.getHeight() && len<0)	{
				addTopMargin( viewY - maxTopView.getHeight() - getTop());
				if (onTopStop!=null)	onTopStop.run();
				ev.setAction( MotionEvent.ACTION_DOWN);
				dispatchTouchEvent(ev);
				return re;
			}
			
			// Downward moves are pinned at viewY + maxBottomLen.
			if (sub+len>= maxBottomLen && len>0) {
				addTopMargin( viewY + maxBottomLen - getTop());
				return re;
			}
			
			if (len>0)	isSlide	= true;
			if (onTopStart!=null)	onTopStart.run();

			addTopMargin(len);

		}else if (ev.getAction() == MotionEvent.ACTION_CANCEL	|| ev.getAction() == MotionEvent.ACTION_UP) {
			prevY	= 0;
			// Only a view left below its rest position springs back; a raised view stays where it
			// is.
			if (getTop()> viewY)	restoreH();
		}else {
		}
		re			 = super.onTouchEvent(ev);
		return re;
	}
	void addTopMargin(int y){
		// Throws ClassCastException if the parent's layout params are not MarginLayoutParams.
		MarginLayoutParams param = (MarginLayoutParams) getLayoutParams();
		param.topMargin	+= y;
		setLayoutParams(param);
	}
	boolean isSlide		= false;
	int 					prevX = 0;
	int						prevY = 0;
}
