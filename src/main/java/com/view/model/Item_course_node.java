/*
 * Binds CourseVideo records to item_course_node rows, where parent_id 0 marks a chapter header and
 * any other value marks a lesson. What a row shows and does depends on the hosting Context. Inside
 * ActDownload, it shows whether the video file is already on disk. Inside ActivityVideo, it
 * selects the lesson whose vid matches the activity's course, and a lesson click calls
 * replayCourse there. In any other host, lesson clicks do nothing once the video check passes.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.CourseVideo;
import com.data.model.Youku;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActDownload;
import com.tellarix.xueba.ActivityVideo;
import com.tellarix.xueba.R;

import java.io.File;

public class Item_course_node {

 
	@XMLid(R.id.viewCapter)
	LinearLayout viewCapter = null; // 章节
	@XMLid(R.id.textChapter)
	TextView textChapter = null; // 标题
	
 
	@XMLid(R.id.ViewNode)
	LinearLayout ViewNode = null; // 一般课程
	
	@XMLid(R.id.textViewName)
	TextView textViewName = null; // 名称

	@XMLid(R.id.textViewTime)
	public TextView textViewTime = null; // 学习时长 已下载 
	
	@XMLid(R.id.textViewSelInfo)
	public TextView textViewSelInfo =null; //是否已下载---
	

	public static IListViewItem<CourseVideo> showItem(final Context act) {
		IListViewItem<CourseVideo> rule = new IListViewItem<CourseVideo>() {
			@Override
			public View run(ListViewEx<CourseVideo> lve, View vi, int index) {
				if (vi == null) {
					vi = LayoutInflater.from(lve.getContext()).inflate(R.layout.item_course_node, null);
					vi.setTag(new Item_course_node(vi));
				}

				Item_course_node m = (Item_course_node) vi.getTag();
				final CourseVideo dat = lve.get(index);

				// The row falls back to info_name only when view_name is empty; both must be
				// non-null, since length() is called on them. For example, view_name "" with
				// info_name "Intro" shows "Intro".
				String name = dat.view_name ;
				if(name.length() == 0 && dat.info_name.length() > 0)
					name = dat.info_name;
				// This is reset on every bind because a recycled view may still carry the
				// downloaded label of an earlier row.
				m.textViewSelInfo.setVisibility(View.GONE);
					
				if(act instanceof ActDownload ) {
					m.textViewTime.setVisibility(View.VISIBLE);
					// A file named by Youku.getFileDir() followed by the vid counts as downloaded,
					// so the time text is hidden and the downloaded label is shown instead.
					File fi = new File(Youku.getFileDir()+dat.vid);
					if(fi.exists()) {
						m.textViewTime.setVisibility(View.GONE);
						m.textViewSelInfo.setVisibility(View.VISIBLE);
					}
					if(dat.career == null)
						m.textViewTime.setSelected(true);
					else
						m.textViewTime.setSelected(false);
				}
				else {
					m.textViewTime.setVisibility(View.GONE); 
				}
				
				// Exactly one of the chapter and lesson containers is visible, and the name goes
				// into whichever one is shown.
				if (dat.parent_id == 0) { // 目录
					m.viewCapter.setVisibility(View.VISIBLE);
					m.ViewNode.setVisibility(View.GONE);
					m.textChapter.setText(name );
				} else {
					m.ViewNode.setVisibility(View.VISIBLE);
					m.viewCapter.setVisibility(View.GONE);
					m.textViewName.setText( name  );
				}
				
				if(act instanceof ActivityVideo) {
					ActivityVideo a = (ActivityVideo)act;
					if(a.course.vid == dat.vid) {
						m.ViewNode.setSelected(true);
					}
					else 
						m.ViewNode.setSelected(false);
				}
				return vi;
			}
		};
		return rule;
	}

	public static ListViewEx<CourseVideo> newListViewEx(final Context act, ListView lv) {
		final ListViewEx<CourseVideo> lve = new ListViewEx<CourseVideo>(act, lv, showItem(act));
		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Item_course_node tag = (Item_course_node) vi.getTag();
				final CourseVideo dat = lve.get(index);

				// Chapter rows ignore clicks, and a lesson with an empty video_id only shows a
				// message.
				if(dat.parent_id != 0){
					if(dat.video_id.length()==0){
						 Sys.msg("该课程没有视频!");	
					}
					else { 
						 if(act instanceof ActivityVideo ) {
							 ActivityVideo a =(ActivityVideo)act;
							 a.replayCourse(dat);
						 }
					}
				}

			}
		};
		lve.onItemLongClick = new IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Item_course_node tag = (Item_course_node) vi.getTag();

				final CourseVideo video = lve.get(index);

 

				return false;
			}
		};
		return lve;
	}

	public Item_course_node(View vi) {
		Sys.initView(this, vi);
	}

}
