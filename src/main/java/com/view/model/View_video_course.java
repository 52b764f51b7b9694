/*
 * Inflates a one-line course view, binds its text field through Sys.initView and shows the given
 * course name. show can later replace that name.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class View_video_course {
	View viewView_video_course=null;  	// 获得子Layout
	Context mCont=null;
	@XMLid(R.id.textViewCourse)TextView textViewCourse=null;
	public View_video_course(Context cont,String name)
	{
		viewView_video_course=LayoutInflater.from(cont).inflate(R.layout.view_video_course, null);		
		mCont=cont;
		initView(viewView_video_course);		
		// Setting the name must follow initView, because textViewCourse stays null until
		// Sys.initView assigns it.
		textViewCourse.setText(name);
	}
	void initView(View vi)
	{
		Sys.initView(this, vi);
	}
	public View getView() {
		return viewView_video_course;
	}
	public void show(String name) {
		textViewCourse.setText(name);
	}

}
