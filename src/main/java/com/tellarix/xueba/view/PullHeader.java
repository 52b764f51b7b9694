package com.tellarix.xueba.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The header of the two pull-to-refresh views (RTPullListView, PullToRefreshView), built in code:
 * an arrow or a spinner, the hint for the pull's state, and the time of the last update.
 */
class PullHeader extends LinearLayout {
	static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	final TextView arrow, tips, lastUpdated;
	final ProgressBar progress;
	int state = DONE;

	PullHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = dp(10);
		setPadding(0, pad, 0, pad);
		arrow = new TextView(context);
		arrow.setTextSize(22);
		arrow.setTextColor(0xFF666666);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		tips = new TextView(context);
		tips.setTextSize(15);
		tips.setTextColor(0xFF333333);
		lastUpdated = new TextView(context);
		lastUpdated.setTextSize(12);
		lastUpdated.setTextColor(0xFF888888);
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		texts.addView(tips, new LayoutParams(wrap, wrap));
		texts.addView(lastUpdated, new LayoutParams(wrap, wrap));
		addView(arrow, new LayoutParams(wrap, wrap));
		addView(progress, new LayoutParams(dp(24), dp(24)));
		addView(texts, new LayoutParams(wrap, wrap));
		show(DONE);
	}

	int dp(int v) {
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	/** Height the header needs to show whole. */
	int fullHeight() {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(getMeasuredHeight(), dp(50));
	}

	void show(int s) {
		state = s;
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setText(s == RELEASE_TO_REFRESH ? "↑" : "↓");
		tips.setText(s == RELEASE_TO_REFRESH ? "松开刷新" : s == REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	/** Notes now as the time of the last update. */
	void updated() {
		lastUpdated.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}
}
