/*
 * Manages a load-more footer for either a ListView or a LinearList, toggling its label and spinner
 * and recording in isLoading whether a load is under way. Only the ListView constructor attaches
 * the footer immediately. show and hide add or remove it on whichever target was given, and with
 * the no-argument constructor both do nothing.
 */
package com.tellarix.xueba.view;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.df.global.Global;
import com.df.global.LinearList;
import com.tellarix.xueba.R;

// 列表加载更多底部视图
public class LoadMoreView {
	public View mainView;
	public TextView footerText = null;
	public ProgressBar progressBar = null;
	/**
	 * Set by loadStart and cleared by loadStop, so callers can skip a second load while one is
	 * running.
	 */
	public boolean isLoading=false;
	public LoadMoreView(){
		mainView=Global.createView(R.layout.list_footview);
		footerText = (TextView)mainView. findViewById(R.id.footer_text_view);
		progressBar = (ProgressBar)mainView. findViewById(R.id.footer_progress);}

	ListView listView;
	public LoadMoreView(ListView lv) {
		listView=lv;
		mainView=Global.createView(R.layout.list_footview);
		footerText = (TextView)mainView.findViewById(R.id.footer_text_view);
		progressBar = (ProgressBar)mainView.findViewById(R.id.footer_progress);
		listView.addFooterView(mainView);}
	LinearList mLinear;
	public LoadMoreView(LinearList lv) {
		mLinear=lv;
		mainView=Global.createView(R.layout.list_footview);
		footerText = (TextView)mainView.findViewById(R.id.footer_text_view);
		progressBar = (ProgressBar)mainView.findViewById(R.id.footer_progress);}
	public void loadStart(){
		footerText.setText("加载中...");
		progressBar.setVisibility(View.VISIBLE);isLoading=true;}
	public void loadStop() {
		footerText.setText("加载更多");
		progressBar.setVisibility(View.GONE);isLoading=false;}

	public void show() {
		// Errors from either target are printed and swallowed, leaving the footer as it was.
		try {
			if(mLinear!=null)mLinear.showFoot(mainView);
			// Adds the footer only when the list has no footers at all, so repeated show calls
			// attach it just once.
			if(listView!=null && listView.getFooterViewsCount()==0)listView.addFooterView(mainView);}
		catch(Exception err){err.printStackTrace();}}
	public void showStart(){
		show();loadStart();}
	public void hide() {
		try{if(mLinear!=null)mLinear.hideFoot();
		if(listView!=null)listView.removeFooterView(mainView);}
		catch(Exception err){err.printStackTrace();}
	}
	
	
	}
