/*
 * Inflates the teacher comment layout and hands it to Sys.initView to fill the @XMLid rating bar
 * and add-comment fields. It then exposes the root view and lets a caller attach a click listener
 * to the add-comment view.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class View_teacher_comment {
	View viewView_teacher_comment=null;  	// 获得子Layout
	String teacher_id="0";
	int mIsVideo=0;
	Context mCont=null;
	@XMLid(R.id.ratingBar1)RatingBar ratingBar1=null;
	@XMLid(R.id.viewAddComment)View viewAddComment;
	public View_teacher_comment(Context cont,String tid)
	{
		viewView_teacher_comment=LayoutInflater.from(cont).inflate(R.layout.view_teacher_comment, null);		
		mCont=cont;
		this.teacher_id=tid;
		initView(viewView_teacher_comment);		
	}
	public View getView() {
		return viewView_teacher_comment;
	}
	/**
	 * viewAddComment is set only through Sys.initView in the constructor, so this works only on a
	 * fully constructed instance.
	 */
	public void setOnClick(Sys.OnClickListener click)
	{
		viewAddComment.setOnClickListener(click);
	}
	void initView(View vi)
	{
		Sys.initView(this, vi);
	}
}
