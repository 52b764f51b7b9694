/*
 * Shows one of two web pages under a title bar in a full-screen window. A boolean "TYPE" extra
 * picks between a gold page and an about page, and createAboutGold launches the screen with it
 * set. The title's left button and the hardware back key both close the screen with a slide-right
 * exit animation.
 */
package com.alrebex.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;

/**
 * 关于
 * 
 */
public class AboutActivity extends Activity {

	/**
	 * Bound in onCreate right after setContentView, then handed the page URL chosen from the
	 * launch intent.
	 */
	private WebView webView = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Enter animation 0 and exit animation base_slide_right_out are applied to this screen's
		// closing transition.
		overridePendingTransition(0, R.anim.base_slide_right_out);
		this.finish();
	}

	/**
	 * Sets "TYPE" to true, so onCreate loads the gold page. An intent without the extra reads as
	 * false and gets the about page.
	 */
	public static void createAboutGold(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.putExtra("TYPE", true);
		context.startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_about);
		TitleView titleView = new TitleView(this, R.id.user_about_title);
		titleView.setTitleName(getResources().getString(R.string.user_about));
		webView = (WebView) findViewById(R.id.user_about_webview);
		if (getIntent().getBooleanExtra("TYPE", false)) {
			titleView.setTitleName(getResources().getString(R.string.user_gold));
			webView.loadUrl(getResources().getString(R.string.user_gold_url));
		} else {
			titleView.setTitleName(getResources().getString(R.string.user_about));
			webView.loadUrl(getResources().getString(R.string.user_about_url));
		}
		// Routing the left button through onBackPressed gives it the same exit animation as the
		// back key.
		titleView.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
