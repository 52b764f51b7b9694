/*
 * Shows the chapter list for the filter that ActivityCourse copied in, and passes the tapped
 * chapter back through courseAct.setInfoId before closing. The loader asks for one chapter list
 * built from term, subject, grade and type. onAdd puts a built-in "all" entry labelled allStr at
 * the top, then adds the sorted results. Taps on entries whose parent_id is 0 are ignored.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.data.model.CourseVideo;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.XMLid;
import com.view.model.Item_course_node;

import java.util.ArrayList;

public class ActivityCourseNode extends SysActivity {

	public String subject_id = "0";
	public String grade_id = "0";
	public String type_id="0";
	public String allStr="全部";
	public int term=1;
	
	public ActivityCourse courseAct=null;
	
	@XMLid(R.id.viewTitle) View viewTitle=null;
	@XMLid(R.id.listViewCourse) ListView listViewCourse = null;
	@XMLid(R.id.buttonDel) Button buttonDel;
	
	ListViewMore<CourseVideo> lmv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_node);
	}
	
	@Override
	protected void initView() {
		Sys.initView(this, this);
		// INVISIBLE rather than GONE, so the button still takes up its space in the title bar.
		buttonDel.setVisibility(View.INVISIBLE);
		viewTitle.findViewById(R.id.common_title_left_btn)
		.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View arg0) {
				onBackPressed();
			}
		});
		lmv = new ListViewMore<CourseVideo>(
				Item_course_node.newListViewEx(this, listViewCourse),-1);
		lmv.emptyResId=R.layout.view_no_course;
		lmv.onLoad = new Runnable() {
			@Override
			public void run() {
				CourseVideo.getChapterList(
						term, subject_id,grade_id,type_id,0, 0,
						lmv.mRes);
			}
		};
		lmv.onAdd=new Ifunc1<ArrayList<CourseVideo>>() {
			@Override
			public void run(ArrayList<CourseVideo> res) {
				// The "all" entry is added only when chapters came back, so an empty result adds
				// nothing.
				if(res.size()!=0) {
					CourseVideo cv=new CourseVideo();
					// iid "0" and parent_id 1 make this entry selectable; choosing it sets info_id
					// "0" on the course screen with allStr as the label.
					cv.iid="0";
					cv.info_name=allStr;
					cv.parent_id=1;
					lmv.lve.add(cv);
					CourseVideo.sort(res);
					lmv.lve.addList(res);
				}
			}
		};
		lmv.lve.onItemClick = new ListViewEx.IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				CourseVideo dat = lmv.lve.get(index);
				if(courseAct==null)return;
				// Entries with parent_id 0 cannot be chosen, so the screen stays open.
				if(dat.parent_id==0)return;
				courseAct.setInfoId(dat);
				finish();
			}
		
		};
		lmv.initData();
	}
}
