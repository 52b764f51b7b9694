/*
 * Binds ShareComment records to item_teach_comment rows showing avatar, name with date, star
 * rating and comment text. Each inflated row keeps its Item_course_comment holder in its tag, so
 * recycled rows skip the view lookups. newListViewEx attaches this binder to a ListViewEx with
 * click handlers that only read the row and its record.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.ShareComment;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.alrebex.util.DateUtil;

public class Item_course_comment {

	 
	@XMLid(R.id.imageViewIcon)
	ImageView imageViewIcon = null; // 头像

	@XMLid(R.id.textViewName)
	TextView textViewName = null; // 名称
	 
	@XMLid(R.id.ratingBar1 )
	RatingBar ratingBar1= null; //评分

	@XMLid(R.id.textViewInfo1)
	TextView textViewInfo1 = null; // 评论内容
	 
 

	public static IListViewItem<ShareComment> showItem(final Context act  ) {
		IListViewItem<ShareComment> rule = new IListViewItem<ShareComment>() {
			@Override
			public View run(ListViewEx<ShareComment> lve, View vi, int index) {
				if (vi == null) { 
					
					vi = LayoutInflater.from(lve.getContext()).inflate( R.layout.item_teach_comment, null);
					// The holder is stored only when a view is first inflated, so any recycled
					// view passed in must come from this binder or the cast below fails.
					vi.setTag(new Item_course_comment(vi));
				}
				 Item_course_comment m = (Item_course_comment) vi.getTag();
				 
				 ShareComment dat = lve.get(index); 
				 
				 // The sex-based avatar call runs first and the avatar_file call second, on the
				 // same image view, so the file-based call is the last one applied.
				 Ele.setAvatar(dat.sex,m.imageViewIcon);
				  
				 Ele.setAvatar(dat.avatar_file,m.imageViewIcon,act,dat.uid);
				 
				 // The name and the formatted time share one text view, separated by two spaces.
				 m.textViewName.setText(dat.user_name +"  "+  DateUtil.getTime(dat.time));
				  
				 m.ratingBar1.setRating((float) dat.rank );
				 
				 m.textViewInfo1.setText( dat.comment) ;

 

				return vi;
			}
		};
		return rule;
	}

	public static ListViewEx<ShareComment> newListViewEx(final Context act, ListView lv ) {
		final ListViewEx<ShareComment> lve = new ListViewEx<ShareComment>( act, lv, showItem(act));
		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Item_course_comment tag = (Item_course_comment) vi.getTag();
			     
				final ShareComment dat = lve.get(index);
			 

			}
		};
		// Returns false, leaving the long press unhandled.
		lve.onItemLongClick = new IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Item_course_comment tag = (Item_course_comment) vi.getTag();
			    
				final ShareComment dat = lve.get(index);
				
			 
				return false;
			}
		};
		return lve;
	}

	 
	 

	public Item_course_comment(View vi) {
		Sys.initView(this, vi);
	}

}
