/*
 * Provides two row binders over the same item_course_video layout: one for CourseVideo catalog
 * entries and one for VideoHistory entries, each caching its holder in the row's tag. The matching
 * newListViewEx methods attach them to a ListViewEx. Clicking a catalog row opens ActivityVideo at
 * position 0, while clicking a history row resumes at the saved position unless it was finished.
 * Long-pressing a history row offers deletion through DialogDel.
 */
package com.view.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.data.model.CourseVideo;
import com.data.model.Ele;
import com.data.model.Grade;
import com.data.model.VideoHistory;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.VideoPlayerEx;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityVideo;
import com.tellarix.xueba.R;
import com.alrebex.activity.message.DialogDel;
import com.alrebex.database.GradeCourse;

public class Item_course_video {

	 
	@XMLid(R.id.imageViewIcon)
	ImageView imageViewIcon = null; // 图标

	@XMLid(R.id.textViewName)
	TextView textViewName = null; // 名称
	 
	@XMLid(R.id.ratingBar1 )
	RatingBar ratingBar1= null; //评分

	@XMLid(R.id.textViewInfo2)
	TextView textViewInfo2 = null; //信息  考试科目 来自 老师	
	
	@XMLid(R.id.textViewCount)
	TextView textViewCount = null; //到课人数  

	/**
	 * showName picks the info line: either the author plus grade, term and subject, or otherwise
	 * the video's content text.
	 */
	public static IListViewItem<CourseVideo> showItem(final Context act, final boolean showName ) {
		IListViewItem<CourseVideo> rule = new IListViewItem<CourseVideo>() {
			@Override
			public View run(ListViewEx<CourseVideo> lve, View vi, int index) {
				if (vi == null) { 
					
					vi = LayoutInflater.from(lve.getContext()).inflate( R.layout.item_course_video, null);
					vi.setTag(new Item_course_video(vi));
				}
				 Item_course_video m = (Item_course_video) vi.getTag();
				 
				final CourseVideo dat = lve.get(index); 
				 
				Ele.setImage(dat.getImg(),m.imageViewIcon,act,false);
				 
				m.textViewName.setText(dat.view_name);

				if(showName){
					// term is used as an index into Grade.termStr, so it must lie within that
					// array; the subject name is looked up by subject_id in
					// GradeCourse.courseData.
					String cs = Grade.getGradeNameById(dat.grade_id) + " " + Grade.termStr[dat.term] + " " + GradeCourse.courseData.get( dat.subject_id );
					m.textViewInfo2.setText( "来自："+dat.user_name +"  "+  cs);	
				}
				else 
					m.textViewInfo2.setText(dat.content);
				
				m.textViewCount.setText( dat.view_count ); 
				 
				m.ratingBar1.setRating((float) dat.rank );
				 
 

				return vi;
			}
		};
		return rule;
	}
	
	public static IListViewItem<VideoHistory> showItemHistory(final Context act ) {
		IListViewItem<VideoHistory> rule = new IListViewItem<VideoHistory>() {
			@Override
			public View run(ListViewEx<VideoHistory> lve, View vi, int index) {
				if (vi == null) { 
					
					vi = LayoutInflater.from(lve.getContext()).inflate( R.layout.item_course_video, null);
					vi.setTag(new Item_course_video(vi));
				}
				 Item_course_video m = (Item_course_video) vi.getTag();
				 
				final VideoHistory dat = lve.get(index); 
				 
				Ele.setImage(dat.getImg(),m.imageViewIcon,act,false);
				 
				m.textViewName.setText(dat.view_name);

				m.textViewCount.setText(dat.view_count); 
			
				// A positive is_finish reads as watched; otherwise the last position is shown,
				// formatted by VideoPlayerEx.formatTime.
				if(dat.is_finish > 0)
					m.textViewInfo2.setText("已看完!");
				else 
					m.textViewInfo2.setText("上次观看到："+VideoPlayerEx.formatTime(dat.view_pos ));
				
				m.ratingBar1.setRating((float) dat.rank );
			  
				return vi;
			}
		};
		return rule;
	}

	
	
	/**
	 * When closeAct is set, the host is finished after the video screen is started, so act must
	 * then be an Activity or the cast fails.
	 */
	public static ListViewEx<CourseVideo> newListViewEx(final Context act, ListView lv,final boolean showName,final boolean closeAct) {
		final ListViewEx<CourseVideo> lve = new ListViewEx<CourseVideo>( act, lv, showItem(act,showName));
		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Item_course_video tag = (Item_course_video) vi.getTag();
			     
				final CourseVideo dat = lve.get(index);
			 
				ActivityVideo.create(act, dat ,0,false);
				if(closeAct)
					((Activity)act).finish();

			}
		};
		// The long press on catalog rows is left unhandled.
		lve.onItemLongClick = new IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Item_course_video tag = (Item_course_video) vi.getTag();
			    
				final CourseVideo video = lve.get(index);
				
			 
				return false;
			}
		};
		return lve;
	}
	
	public static ListViewEx<VideoHistory> newListViewExHistory(final Context act, ListView lv) {
		final ListViewEx<VideoHistory> lve = new ListViewEx<VideoHistory>( act, lv, showItemHistory(act));
		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Item_course_video tag = (Item_course_video) vi.getTag();
			     
				final VideoHistory dat = lve.get(index);
			 
				// An entry with is_finish 0 resumes from view_pos; any other value starts from 0.
				if(dat.is_finish == 0)
					ActivityVideo.create(act, dat , dat.view_pos ,false);
				else 
					ActivityVideo.create(act, dat , 0 ,false);
				 
			}
		};
		lve.onItemLongClick = new IListItemBool() {
			@Override
			public boolean run(final int index, View vi) throws Exception {
				Item_course_video tag = (Item_course_video) vi.getTag();
			    
				final VideoHistory dat = lve.get(index);
				
				// The row stays selected while the delete dialog is open, and the click callback
				// clears it. The dialog is placed at the row's top offset within the list.
				vi.setSelected(true);
				final DialogDel dd = new DialogDel( act ,"删除") ;	
				dd.showDialog(vi.getTop()) ;
				dd.setOnClick(new Sys.OnClickListener() {
						@Override
						public void run(View v) throws Exception {
							vi.setSelected(false); 
							// Only a positive dd.res removes the row. It is dropped from the list
							// first, and delHis is then called with its rid and no callback, so
							// the list does not wait on that result.
							if(dd.res > 0) {
								lve.del(index);
								 VideoHistory.delHis(dat.rid,null);
							}
						}
					});
				
			 
				// Unlike the other long-press handlers, this one reports the press as handled.
				return true;
			}
		};
		return lve;
	}

	 

	public Item_course_video(View vi) {
		Sys.initView(this, vi);
	}

}
