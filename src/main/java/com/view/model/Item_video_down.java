/*
 * Builds and binds the rows of a cached-video list. newListViewEx wraps a ListView in a ListViewEx
 * whose row renderer comes from showItem, and each row keeps an Item_video_down holder in its view
 * tag. The showProc flag is fixed when the list is built and picks between two layouts: a
 * finished-cache layout with the size and an optional resume label, or a download-progress layout
 * with percentage, bytes, speed and state.
 */
package com.view.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.data.model.CourseVideo;
import com.data.model.Ele;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class Item_video_down {
	public static ListViewEx.IListViewItem<CourseVideo> showItem(final Context act, final boolean showProc) {
		ListViewEx.IListViewItem<CourseVideo> rule=new ListViewEx.IListViewItem<CourseVideo>(){
			@Override
			public View run(ListViewEx<CourseVideo> lve, View vi, int index) {
				// Rows are recycled: a new view and holder are made only when the list passes
				// none, otherwise the holder is read back from the tag.
				if(vi==null){
					vi=Sys.createView(R.layout.item_video_down);
					vi.setTag(new Item_video_down(vi));
				}
				Item_video_down m=(Item_video_down)vi.getTag();
				CourseVideo dat=lve.get(index);

				Ele.setImage(dat.getImg(), m.imageViewIcon, act, false);
				m.textViewName.setText(dat.view_name);
				String info="";
				// A zero size is raised to 1 on the model itself so the division below cannot
				// fail; tranSize 0 and fileSize 0 then give per 0.
				if(dat.fileSize==0)
					dat.fileSize=1;
				// Whole-number percent, rounded down: 50 of 200 bytes gives 5000/200 = 25.
				long per=dat.tranSize*100/dat.fileSize;

				if(!showProc){
					m.textViewState.setVisibility(View.GONE);
					info=Sys.getByte(dat.fileSize)+" (已缓存";
					m.progressBar1.setVisibility(View.GONE);

					// The state label, hidden just above, comes back with the resume text only
					// when view_pos is positive.
					if(dat.view_pos>0){
						m.textViewState.setVisibility(View.VISIBLE);
						m.textViewState.setText("续播");
					}
				}else{
					info=info+Sys.getByte(dat.fileSize)+" (已缓存"+per+"%";

					// State 0 shows the waiting text, 1 shows live percent, bytes and speed, and
					// any other value shows the paused text with bytes done.
					if(dat.state==0){
						m.textViewState.setText("等待中");
					}else if(dat.state==1){
						m.textViewState.setText(per+"%\r\n"+Sys.getByte(dat.tranSize)+"/"+Sys.getByte(dat.fileSize));
						info=info+" "+Sys.getByte(dat.speed)+"/s";
					}else{
						m.textViewState.setText("暂停\r\n"+Sys.getByte(dat.tranSize)+"/"+Sys.getByte(dat.fileSize));
					}
				}
				// Closes the parenthesis opened in either branch.
				info=info+")";

				m.textViewInfo2.setText(info);
				// Progress is set even when the bar is hidden, so a recycled row switched back to
				// progress mode shows the right value.
				m.progressBar1.setProgress((int)per);
				return vi;
			}
		};
		return rule;
	}
	public static ListViewEx<CourseVideo> newListViewEx(final Context act, final ListView lv, final boolean showProc) {
		final ListViewEx<CourseVideo> lve=new ListViewEx<CourseVideo>(act, lv, showItem(act, showProc));

		lve.onItemClick=new ListViewEx.IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Item_video_down m=(Item_video_down)vi.getTag();
				CourseVideo dat=lve.get(index);

			}
		};
		lve.onItemLongClick=new ListViewEx.IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Item_video_down m=(Item_video_down)vi.getTag();
				CourseVideo dat=lve.get(index);

				return false;
			}
		};

		return lve;
	}
	@XMLid(R.id.imageViewIcon) ImageView  imageViewIcon  =null;
	@XMLid(R.id.textViewState) TextView   textViewState   =null;
	@XMLid(R.id.textViewName)  TextView   textViewName   =null;
	@XMLid(R.id.textViewInfo2)   TextView textViewInfo2   =null;
	@XMLid(R.id.progressBar1)  ProgressBar progressBar1  =null;

	public Item_video_down(View vi) {
		super();
		Sys.initView(this,vi);
	}
}
