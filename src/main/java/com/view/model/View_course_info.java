/*
 * Inflates a course-info panel, binds its widgets through Sys.initView, and fills it from a
 * CourseVideo. Course name and text are set at once, while teacher details arrive later through
 * the TeacherDetail.getTeacherAddView callback. Callers take the filled panel from getView.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.CourseVideo;
import com.data.model.Ele;
import com.data.model.IDataModRes;
import com.data.model.TeacherDetail;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class View_course_info {
	@SuppressWarnings("unused")
	View viewView_course_info=null;
	Context mCont=null;
	@XMLid(R.id.imageViewAvatar)  ImageView imageViewAvatar  =null;
	@XMLid(R.id.textViewTeacher)  TextView textViewTeacher  =null;
	@XMLid(R.id.textViewTeachInfo)    TextView textViewTeachInfo    =null;
	@XMLid(R.id.textViewCourseName)       TextView textViewCourseName       =null;
	@XMLid(R.id.textViewCourseInfo)       TextView textViewCourseInfo       =null;

	public View_course_info(Context cont,CourseVideo cv) {
		super();
		viewView_course_info=LayoutInflater.from(cont).inflate(R.layout.view_course_info, null);
		mCont=cont;
		initView(viewView_course_info);
		showInfo(cv);
	}
	public void showInfo(CourseVideo cv){
		textViewCourseName.setText(cv.info_name);
		textViewCourseInfo.setText(cv.content);

		// The teacher widgets keep their inflated content until this callback runs; a negative
		// status only shows the message and leaves them untouched.
		TeacherDetail.getTeacherAddView(cv.teacher_id, cv.vid, new IDataModRes<TeacherDetail>(){
			@Override
			public void run(TeacherDetail data, String msg, int status) {
				if(status<0)
					Sys.msg(msg);
				else{
					// The sex-based avatar is set first, then the call with the avatar file
					// targets the same image view.
					Ele.setAvatar(data.sex, imageViewAvatar);
					Ele.setAvatar(data.avatar_file, imageViewAvatar,mCont,data.uid);

					textViewTeacher.setText(data.user_name);
					textViewTeachInfo.setText(data.introduction);
				}
			}
		});
	}
	public View getView(){
		return viewView_course_info;
	}
	void initView(View vi) {
		Sys.initView(this, vi);
		
	}
}
