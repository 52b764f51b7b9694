/*
 * Inflates a list footer with a label and a spinner, switching between an idle load-more state and
 * a loading state.
 */
package com.tellarix.xueba.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellarix.xueba.R;

public class ListFooterView {
	private View view = null;
	private TextView footerText = null;
	private ProgressBar progressBar = null;

	public ListFooterView(Activity context) {
		// Inflated with no parent, so the caller must attach getView() to a list itself.
		view = LayoutInflater.from(context).inflate(R.layout.list_footview, null);
		footerText = (TextView) view.findViewById(R.id.footer_text_view);
		progressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		footerText.setText("加载更多");
		progressBar.setVisibility(View.GONE);}
	public View getView() {
		return view;}
	public void onLoading() {
		footerText.setText("加载中...");
		progressBar.setVisibility(View.VISIBLE);}
	public void onNormal() {
		footerText.setText("加载更多");
		progressBar.setVisibility(View.GONE);}


}
