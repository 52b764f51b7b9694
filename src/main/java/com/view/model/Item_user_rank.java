/*
 * Renders a ranking list in which the first three rows show a medal image and later rows show
 * their position as a number. The medal set depends on which page of the ActivityUserRank pager is
 * current: the rank arrays hold one drawable per page, in week, month, overall order. The score
 * shown is the first positive value among week, month, accepted answers and integral. Taps and
 * long presses are attached straight to the ListView and act only on positions inside the loaded
 * data.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.UserRank;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.ActivityUserRank;
import com.tellarix.xueba.R;

public class Item_user_rank {
	/**
	 * Each array is indexed by page: 0 week, 1 month, 2 overall, so the page index must stay in 0
	 * to 2.
	 */
	public static int[]	rank1 = new int[] {R.drawable.rank_week1,R.drawable.rank_month1,R.drawable.rank1};
	public static int[] rank2 = new int[]{R.drawable.rank_week2,R.drawable.rank_month2,R.drawable.rank2};
	public static int[] rank3 = new int[]{R.drawable.rank_week3,R.drawable.rank_month3,R.drawable.rank3};
	TextView textViewRank=null;
	ImageView imageViewAvatar=null;
	ImageView imageViewRank=null;
	TextView textViewName=null;
	TextView textViewInfo=null;
	TextView textViewCount=null;
	TextView textViewAdopt=null;
	
	/**
	 * Creates a new holder on every call with findViewById, because the holder is never stored in
	 * the view's tag.
	 */
	public static ListViewEx.IListViewItem<UserRank> showItem(final Activity activity) {
		ListViewEx.IListViewItem<UserRank> rule = new ListViewEx.IListViewItem<UserRank>() {
			public View run(ListViewEx<UserRank> listView, View view, int index) {                                                              
				if (view == null) {
					view = LayoutInflater.from(listView.getActivity()).inflate(R.layout.item_user_rank, null);					
				}			
				Item_user_rank holder=new Item_user_rank(view);
				UserRank item=listView.get(index);
				// Defaults to the first page set when the activity is not the rank screen.
				int pageIndex=0;
				if(activity instanceof ActivityUserRank){
					ActivityUserRank actUser=(ActivityUserRank) activity;
			 					pageIndex=actUser.group_viewpage.getCurrentIndex();
				}				
				// Positions 0, 1 and 2 use rank1, rank2 and rank3 for the current page, and each
				// branch sets both views' visibility so a reused row cannot keep the other state.
				if(index==0){
					holder.textViewRank.setVisibility(View.GONE);
					holder.imageViewRank.setVisibility(View.VISIBLE);
					holder.imageViewRank.setImageResource(rank1[pageIndex]);
				}else if(index==1){
					holder.textViewRank.setVisibility(View.GONE);
					holder.imageViewRank.setVisibility(View.VISIBLE);
					holder.imageViewRank.setImageResource(rank2[pageIndex]);
				}else if(index==2){
					holder.textViewRank.setVisibility(View.GONE);
					holder.imageViewRank.setVisibility(View.VISIBLE);
					holder.imageViewRank.setImageResource(rank3[pageIndex]);
				}else{
					// recycled rows may still show a top-three image
					holder.textViewRank.setVisibility(View.VISIBLE);
					holder.imageViewRank.setVisibility(View.GONE);
					// Positions are shown one-based, so index 3 displays 4.
					holder.textViewRank.setText((index+1)+"");
				}				
				holder.textViewName.setText(item.user_name);
				// The label depends only on accept_count, while the number below falls through
				// week and month first, so a row with week 5 and accept_count 2 shows the
				// accepted-answers label beside 5.
				if(item.accept_count>0){
					holder.textViewAdopt.setText("采纳数");
				}else{
					holder.textViewAdopt.setText("金币");
				}
					// Takes the first positive field, for example week 0 and month 12 shows 12; if
					// all three are zero or less, integral is shown as it is.
					if(item.week>0){
						holder.textViewCount.setText(item.week+"");
					}else if(item.month>0){
						holder.textViewCount.setText(item.month+"");
					}else if(item.accept_count>0){
						holder.textViewCount.setText(item.accept_count+"");
					}else{						
						holder.textViewCount.setText(item.integral+"");
					}
				Ele.setAvatar(item.sex, holder.imageViewAvatar);
				Ele.setAvatar(item.avatar_file, holder.imageViewAvatar,"max");			
				// verified must be non-null here, because equals is called on it; teachers show
				// grade and a title, others show age and grade.
				if(item.verified.equals("teacher")){
					holder.textViewInfo.setText(item.grade+" 老师");
				}else{
					holder.textViewInfo.setText(Global.getAge(item.birthday)+"岁 "+item.grade);
				}
					
				return view;
			}
		};
		return rule;
	}
	
	
	public static ListViewEx<UserRank> newListViewEx(final Activity activity,ListView listView) {
		final ListViewEx<UserRank> lve = new ListViewEx<UserRank>(activity, listView,showItem(activity));		
		// Listeners go directly on the ListView rather than through the ListViewEx hooks;
		// positions at or beyond lve.size(), such as 10 in a 10-item list, are ignored.
		listView.setOnItemClickListener(new Sys.OnItemClickListener() {	
			@Override
			public void run(AdapterView<?> arg0, View view, int index, long arg3) {
				if(index<lve.size()){
					Item_user_rank item=new Item_user_rank(view);
					UserRank rank=lve.get(index);
					ActivityPeople.create(activity,rank.uid);
				}
				
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				if(index<lve.size()){
					Item_user_rank item=new Item_user_rank(view);
					UserRank rank=lve.get(index);
				}
				
				// Returns false, so long presses are reported as not consumed.
				return false;
			}
		});	
		
		return lve;
	}
	
	/**
	 * Looks up each child view by id from the row view; a missing id leaves that field null.
	 */
	public Item_user_rank(View vi){
		textViewRank=(TextView) vi.findViewById(R.id.textViewRank);
		imageViewAvatar=(ImageView) vi.findViewById(R.id.imageViewAvatar);
		imageViewRank=(ImageView) vi.findViewById(R.id.imageViewRank);
		textViewName=(TextView) vi.findViewById(R.id.textViewName);
		textViewInfo=(TextView) vi.findViewById(R.id.textViewInfo);
		textViewCount=(TextView) vi.findViewById(R.id.textViewCount);
		textViewAdopt=(TextView) vi.findViewById(R.id.textViewAdopt);
	}	
}
