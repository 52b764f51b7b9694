/*
 * Activity base class that hands its lifecycle events (create, resume, activity result, destroy)
 * to Sys. Every setContentView variant then calls the initView hook. Any exception from inflating
 * the layout or from initView is passed to Sys.logErr and not rethrown.
 */
package com.df.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class SysActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		Sys.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sys.procAct(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		try {
			super.setContentView(layoutResID);
			// initView runs only if the content was set without throwing, so a subclass can look
			// up its views inside it.
			initView();
		} catch (Throwable e) {
			Sys.logErr(e);
		}
	}

	protected void initView() {

	}

	protected boolean checkView() {
		return Sys.checkView(this);
	}

	@Override
	public void setContentView(View view) {
		try {
			super.setContentView(view);
			initView();
		} catch (Throwable e) {
			Sys.logErr(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sys.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		try {
			super.setContentView(view, params);
			initView();
		} catch (Throwable e) {
			Sys.logErr(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Sys.onDestroy runs before super.onDestroy, the reverse of the order used in the other
		// lifecycle hooks.
		Sys.onDestroy(this);
		super.onDestroy();
	}
}
