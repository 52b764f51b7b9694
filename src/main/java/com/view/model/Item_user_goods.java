/*
 * Shows goods as grid cells and opens a goods dialog when a cell is tapped. Each cell keeps its
 * holder in the view's tag, binding the annotated fields through Sys.initView once per inflated
 * view. Both list builders share showItem for rendering. When the dialog's OK action runs inside
 * ActivityMyGoods, that screen's data is cleared.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.UserGoods;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityMyGoods;
import com.tellarix.xueba.R;
import com.alrebex.dialog.Dialog_goods;

public class Item_user_goods {
	
	@XMLid(R.id.imageViewPic)
	ImageView imageViewPic=null;			
	@XMLid(R.id.textViewName)
	TextView textViewName=null;		
	@XMLid(R.id.textViewNum)
	TextView textViewNum=null;		
	@XMLid(R.id.imageViewHead)
	ImageView imageViewHead=null;
		
	
	
	/**
	 * The activity is captured for image loading, while inflation uses the list's own activity.
	 */
	public static ListViewEx.IListViewItem<UserGoods> showItem(final Activity activity) {
		ListViewEx.IListViewItem<UserGoods> rule = new ListViewEx.IListViewItem<UserGoods>() {
			public View run(ListViewEx<UserGoods> listView, View view, int index) {                                                              
				if (view == null) {
					view = LayoutInflater.from(listView.getActivity()).inflate(R.layout.item_goods, null);
					view.setTag(new Item_user_goods(view));
				}				
				Item_user_goods holder = (Item_user_goods) view.getTag();
				UserGoods item=listView.get(index);				
				holder.textViewName.setText(item.name);
				// Price is turned into a String by concatenating an empty string.
				holder.textViewNum.setText(item.price+"");
				// The avatar is set only for a positive uid; a cell whose item has no uid is cleared.
				if(item.uid>0){
					Ele.setAvatar(item.sex, holder.imageViewHead);
					Ele.setAvatar(item.avatar_file, holder.imageViewHead,"max");
				}else{
					holder.imageViewHead.setImageDrawable(null);
				}
				Ele.setImage(item.getImg(), holder.imageViewPic,activity,false);
				return view;
			}
		};
		return rule;
	}
	
	/**
	 * Sets the tap handler in all cases; the click argument does not change what is set up here.
	 */
	public static ListViewEx<UserGoods> newPresentListViewEx(final Activity activity,GridView gridView,final boolean click) {
		final ListViewEx<UserGoods> lve = new ListViewEx<UserGoods>(activity, gridView,showItem(activity));		
		lve.onItemClick=new ListViewEx.IListItem() {
			@Override
			public void run(int index, View view) throws Exception {
				Item_user_goods tag = (Item_user_goods)view.getTag();
				final UserGoods item = lve.get(index);	
				Dialog_goods dialog=new Dialog_goods(activity,item);
				// onActionOK only acts when the host is ActivityMyGoods; for any other activity
				// the OK action does nothing.
				dialog.onActionOK=new Runnable() {					
					@Override
					public void run() {
						if(activity instanceof ActivityMyGoods){
							ActivityMyGoods myGoods=(ActivityMyGoods) activity;
							myGoods.clearData();						}
					}
				};
				dialog.show();
			}
		};
				
		return lve;
	}

	
	/**
	 * Rows get tap and long-press handlers only when click is true; with false this method sets
	 * neither handler.
	 */
	public static ListViewEx<UserGoods> newListViewEx(final Activity activity,GridView gridView,final boolean click) {
		final ListViewEx<UserGoods> lve = new ListViewEx<UserGoods>(activity, gridView,showItem(activity));
		if(click){
			lve.onItemClick=new ListViewEx.IListItem() {
				@Override
				public void run(int index, View view) throws Exception {
					Item_user_goods tag = (Item_user_goods)view.getTag();
					final UserGoods item = lve.get(index);	
					Dialog_goods dialog=new Dialog_goods(activity,item);
					dialog.onActionOK=new Runnable() {					
						@Override
						public void run() {
							if(activity instanceof ActivityMyGoods){
								ActivityMyGoods myGoods=(ActivityMyGoods) activity;
								myGoods.clearData();						}
						}
					};
					dialog.show();
				}
			};
			lve.onItemLongClick=new ListViewEx.IListItemBool() {			
				@Override
				public boolean run(int index, View view) throws Exception {
					Item_user_goods tag = (Item_user_goods)view.getTag();
					final UserGoods goods = lve.get(index);		
					// Returns false, so the long press is reported as not consumed.
					return false;
				}
			};		
		}
				
		return lve;
	}
	
	public Item_user_goods(View vi){
		Sys.initView(this, vi);			
	}
}
