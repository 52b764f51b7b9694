/*
 * Inflates the teacher info layout and lets Sys.initView fill the timetable and text fields.
 * showInfo then marks the teacher's available time slots in the timetable and fills the
 * introduction and result texts. The timetable must have a header row and a header column, plus
 * one row per slot and one column per weekday.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.data.model.TeacherDetail;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class View_teacher_info {
	View viewView_teacher_info=null;  	// 获得子Layout
	Context mCont=null;
	@XMLid(R.id.tableTime)TableLayout tableTime=null;
	@XMLid(R.id.textViewIntro)TextView textViewIntro=null;
	@XMLid(R.id.textViewResult)TextView textViewResult;
	public View_teacher_info(Context cont)
	{
		viewView_teacher_info=LayoutInflater.from(cont).inflate(R.layout.view_teacher_info, null);
		mCont=cont;
		initView(viewView_teacher_info);		
	}
	void initView(View vi)
	{
		Sys.initView(this, vi);
	}
	public View getView() {
		return viewView_teacher_info;
	}
	public void showInfo(TeacherDetail teach) {
		// Each weekday value is a bit mask of time slots (1, 2, 4), one table row per slot
		int []week=new int[]{teach.week1,teach.week2,teach.week3,teach.week4,teach.week5,teach.week6,teach.week7};
		int []val=new int[]{1,2,4};
		for(int i=0;i<week.length;i++)
		{
			for(int j=0;j<val.length;j++)
			{
				// Indexes are offset by one to skip the header row and column. For example, week3
				// = 5 has bits 1 and 4, so i = 2 and j = 0, 2 mark row 1 and row 3 in column 3.
				// Cells only ever gain the hook background and are never cleared.
				TableRow tr=(TableRow)tableTime.getChildAt(j+1);
				if((week[i]&val[j])>0)
				{
					View vi=tr.getChildAt(i+1);
					vi.setBackgroundResource(R.drawable.red_hook);
				}
			}
		}
		textViewIntro.setText(teach.introduction);
		textViewResult.setText(teach.result);
	}
}
