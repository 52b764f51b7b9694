/*
 * Lists course videos filtered by grade, term, subject, type and chapter, loading them page by
 * page through ListViewMore. initView restores the last choice from the indices saved in
 * LocalInfo, looks them up in Grade.all, and starts the first load. Tapping the title opens
 * Dialog_course_select, whose callback updates the filter fields and the saved indices; its
 * Runnable then clears the chapter and reloads the list. Tapping the catalogue opens
 * ActivityCourseNode with the current filter and a reference back to this screen. That screen
 * calls setInfoId to set the chapter and reload.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.CourseType;
import com.data.model.CourseVideo;
import com.data.model.Grade;
import com.data.model.LocalInfo;
import com.df.global.Ifunc1;
import com.df.global.Ifunc3;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.df.global.SysActivity;
import com.view.model.Item_course_video;
import com.alrebex.dialog.Dialog_course_select;

import java.util.ArrayList;

public class ActivityCourse extends SysActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
	}

	/**
	 * These filter fields are read on every page load, so changing them takes effect at the next
	 * initCourse.
	 */
	String subject_id = "0";
	int term = 0;
	String grade_id = "0";
	String type_id="0";
	/**
	 * "0" is the chapter id that clearInfo restores and that the catalogue's all-chapters entry
	 * carries.
	 */
	String info_id = "0";
	CourseVideo course = null;
	
	String grade="";
	String subject="";

	/**
	 * Emptied when the catalogue opens and passed as the search text of every load.
	 */
	String search_cont = "";
	
	@Override
	protected void onResume() {
		super.onResume();
		Grade.get();
	}
	
	@XMLid(R.id.imageViewOld) ImageView imageViewOld = null;
	@XMLid(R.id.imageViewTask) ImageView imageViewTask;
	@XMLid(R.id.textViewTit) TextView textViewTit = null;
	@XMLid(R.id.textViewCourse) LinearLayout textViewCourse = null;
	@XMLid(R.id.textView1) TextView textView1 = null;
	@XMLid(R.id.imageArrow) ImageView imageArrow;
	
	@XMLid(R.id.listViewCourse) ListView listViewCourse = null;
	@XMLid(R.id.viewHead) View viewHead;
	
	Sys.OnClickListener on_imageViewOld_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			if (!Var.isLogin()) {
				Sys.msg("请先登录!");
			} else {
				Sys.startAct(ActivityCourse.this, ActivityVideoHistory.class);
			}
		}
	};
	Sys.OnClickListener on_task_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			if (!Var.isLogin()) {
				Sys.msg("请先登录!");
			} else {
				Sys.startAct(ActivityCourse.this, ActDownManage.class);
			}
		}
	};
	Sys.OnClickListener on_textViewCourse_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			search_cont = "";
			Sys.startAct(ActivityCourse.this, ActivityCourseNode.class,
					new Ifunc1<ActivityCourseNode>() {
						@Override
						public void run(ActivityCourseNode res) {
							// The catalogue gets a copy of the current filter plus courseAct, so
							// it can hand the chosen chapter back through setInfoId.
							res.grade_id = ActivityCourse.this.grade_id;
							res.subject_id = ActivityCourse.this.subject_id;
							res.type_id = ActivityCourse.this.type_id;
							res.term = ActivityCourse.this.term;
							// Used in the catalogue as the label of its all-chapters entry, for
							// example grade "G" and subject "S" give "GS".
							res.allStr = ActivityCourse.this.grade
									+ ActivityCourse.this.subject;
							res.courseAct = ActivityCourse.this;
						}
					});
		}
	};
	Sys.OnClickListener on_textTit_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			Dialog_course_select dc;
			dc = new Dialog_course_select(ActivityCourse.this, imageArrow, new Runnable() {
				@Override
				public void run() {
					// The list is emptied before initCourse because the load offset is
					// lmv.lve.size(), so the reload starts from 0.
					clearInfo();
					lmv.lve.clear();
					initCourse();
				}
			});
			dc.show(viewHead, new Ifunc3<Integer, Integer, Integer>() {
				@Override
				public void run(Integer val1, Integer val2, Integer val3) {
					// val1 indexes Grade.all, val2 that grade's subject list and val3 that
					// subject's type list.
					grade_id = Grade.all.get(val1).id;
					grade = Grade.all.get(val1).name;
					term = Grade.all.get(val1).term;
					LocalInfo.ins.tutorGradeIndex = val1;
					LocalInfo.ins.tutorSubjectIndex = val2;
					LocalInfo.ins.tutorTypeIndex = val3;
					LocalInfo.write();
					if (LocalInfo.ins.tutorGradeIndex >= Grade.all.size()) {
						LocalInfo.ins.tutorGradeIndex = 0;
					}
					ArrayList<Grade.Subject> subList = Grade.all.get(LocalInfo.ins.tutorGradeIndex).subject_list;
					subject_id=subList.get(val2).id;
					subject=subList.get(val2).name;
					
					ArrayList<CourseType> typeList=subList.get(val2).list;
					// The saved type index is reset to 0 when it is past the type list; val3
					// itself is never checked before use.
					if (LocalInfo.ins.tutorTypeIndex >= typeList.size()) {
						LocalInfo.ins.tutorTypeIndex = 0;
					}
					type_id=typeList.get(val3).tid;
					String type=typeList.get(val3).type_name;
					// The type name is left out of the title when both names contain "全部"; grade
					// "G", subject "全部" and type "全部" give "G全部".
					if(subject.contains("全部")&&type.contains("全部")) {
						textViewTit.setText(grade+ subject );
					} else {
						textViewTit.setText(grade+ subject + type );
					}
				}
			});
		}
	};
	ViewPageEx.OnPageSelected on_viewPageExRecomm_selected = new ViewPageEx.OnPageSelected() {
		@Override
		public void run(int index) {
		}
	};

	@Override
	protected void initView() {
		Sys.initView(this, this);
		imageViewOld.setOnClickListener(on_imageViewOld_click);
		imageViewTask.setOnClickListener(on_task_click);
		textViewCourse.setOnClickListener(on_textViewCourse_click);
		textViewTit.setOnClickListener(on_textTit_click);

		lmv = new ListViewMore<CourseVideo>(
				Item_course_video.newListViewEx(this, listViewCourse, true, false));
		lmv.emptyResId=R.layout.view_no_course;
		lmv.onLoad = new Runnable() {
			@Override
			public void run() {
				// Each page starts at the number of items already shown and asks for Var.pageCount
				// more; with 20 shown, the next request starts at offset 20.
				CourseVideo.getVideoList("view_count desc",search_cont, subject_id,
						term, grade_id,type_id, info_id, lmv.lve.size(),
						Var.pageCount, lmv.mRes);
			}
		};
		
		try {
		// A negative saved grade index leaves all ids at their defaults and shows the plain "微课"
		// title.
		if (LocalInfo.ins.tutorGradeIndex < 0) {
			LocalInfo.ins.tutorGradeIndex = 0;
			textViewTit.setText("微课");
		} else {
			// Any saved index past its list is reset to 0 before use, so a shorter Grade.all after
			// a refresh still picks a valid entry.
			if (LocalInfo.ins.tutorGradeIndex >= Grade.all.size()) {
				LocalInfo.ins.tutorGradeIndex = 0;
			}
			grade_id = Grade.all.get(LocalInfo.ins.tutorGradeIndex).id;
			term = Grade.all.get(LocalInfo.ins.tutorGradeIndex).term;
			grade = Grade.all.get(LocalInfo.ins.tutorGradeIndex).name;
			ArrayList<Grade.Subject> subList = Grade.all
					.get(LocalInfo.ins.tutorGradeIndex).subject_list;
			if (LocalInfo.ins.tutorSubjectIndex >= subList.size()) {
				LocalInfo.ins.tutorSubjectIndex = 0;
			}
			Grade.Subject selSubj = subList
					.get(LocalInfo.ins.tutorSubjectIndex);
			subject_id=selSubj.id;
			subject=selSubj.name;
			
			if (LocalInfo.ins.tutorTypeIndex >= selSubj.list
					.size()) {
				LocalInfo.ins.tutorTypeIndex = 0;
			}
			String type=selSubj.list.get(LocalInfo.ins.tutorTypeIndex).type_name;
			type_id=selSubj.list.get(LocalInfo.ins.tutorTypeIndex).tid;
			if(subject.contains("全部")&&type.contains("全部")) {
				textViewTit.setText(grade+subject);
			}else {
				textViewTit.setText(grade+subject + type);
			}
		}
		}catch(Exception e) {
			textViewTit.setText("微课");
		}
		initCourse();
	}

	ListViewMore<CourseVideo> lmv;

	/**
	 * Called from ActivityCourseNode; the list is cleared before initCourse so loading restarts
	 * from offset 0 for the new chapter.
	 */
	public void setInfoId(CourseVideo video) {
		info_id = video.iid;
		course = video;
		lmv.lve.clear();
		textView1.setText(video.info_name);
		initCourse();
	}

	/**
	 * Returns to no chapter filter and restores the catalogue label.
	 */
	void clearInfo() {
		info_id = "0";
		textView1.setText("课程目录");
	}

	void initCourse() {
		lmv.initData();
	}
}
