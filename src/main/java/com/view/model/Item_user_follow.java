/*
 * Builds rows for a list of followed users, with a tap opening that user's profile. Each new row
 * gets a holder whose annotated fields are bound by Sys.initView and kept in the view's tag, so
 * recycled rows reuse it. The invite control is made visible only when the hosting context is an
 * ActFriend that has an onOkClick handler set.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.UserFollow;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActFriend;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;

public class Item_user_follow {
	
	@XMLid(R.id.user_name)
	LinearLayout user_name=null;
	@XMLid(R.id.user_follow_image)
	ImageView user_follow_image=null;			
	@XMLid(R.id.user_follow_name)
	TextView user_follow_name=null;		
	@XMLid(R.id.user_follow_age)
	TextView user_follow_age=null;		
	@XMLid(R.id.user_follow_grade)
	TextView user_follow_grade=null;			
	@XMLid(R.id.user_follow_sex)
	ImageView user_follow_sex=null;	
	@XMLid(R.id.user_follow_invite)
	public TextView user_follow_invite=null;	
	
	
	public static ListViewEx.IListViewItem<UserFollow> showItem(final Context context) {
		ListViewEx.IListViewItem<UserFollow> rule = new ListViewEx.IListViewItem<UserFollow>() {
			// A null view means a new row is inflated from the list's context and given a holder;
			// otherwise the holder is read back from the tag.
			public View run(ListViewEx<UserFollow> listView, View view, int index) {                                                              
				if (view == null) {
					view = LayoutInflater.from(listView.getContext()).inflate(R.layout.item_user_follow, null);
					view.setTag(new Item_user_follow(view));
				}				
				Item_user_follow holder = (Item_user_follow) view.getTag();
				UserFollow item=listView.get(index);				
				// The sex-based avatar call runs first and the avatar-file call second, so the
				// file call is the one applied last to the same image view.
				Ele.setAvatar(item.sex,holder.user_follow_image);
				Ele.setAvatar(item.avatar_file,holder.user_follow_image);
				
				holder.user_follow_name.setText(item.user_name);
				// Age line joins the sex text from Var.getSex, the computed age and the years
				// suffix, for example a sex text, a space, 15 and the suffix.
				holder.user_follow_age.setText(Var.getSex(item.sex)+" "+Global.getAge(item.birthday)+"岁 ");
				// Grade text is followed directly by the degree text derived from verified, with
				// no separator.
				holder.user_follow_grade.setText(item.grade+Var.getDegree(item.verified));
				// The invite control is only ever switched to visible here; nothing in this method
				// hides it.
				if(context instanceof ActFriend){
					ActFriend friend=(ActFriend) context;
					if(friend.onOkClick!=null){
						holder.user_follow_invite.setVisibility(View.VISIBLE);						
					}
				}
									
				return view;
			}
		};
		return rule;
	}
	
	
	/**
	 * Takes the list view as a plain Object and hands it straight to the ListViewEx constructor.
	 */
	public static ListViewEx<UserFollow> newListViewEx(final Context context,Object listView) {
		final ListViewEx<UserFollow> lve = new ListViewEx<UserFollow>(context, listView,showItem(context));		
		lve.onItemClick=new ListViewEx.IListItem() {
			@Override
			public void run(int index, View view) throws Exception {
				Item_user_follow tag = (Item_user_follow)view.getTag();
				final UserFollow item = lve.get(index);	
				// Opens the profile of the tapped user by uid.
				ActivityPeople.create(context, item.uid);
			}
		};
		lve.onItemLongClick=new ListViewEx.IListItemBool() {			
			@Override
			public boolean run(int index, View view) throws Exception {
				Item_user_follow tag = (Item_user_follow)view.getTag();
				final UserFollow follow = lve.get(index);		
				// Returns false, so long presses are reported as not consumed.
				return false;
			}
		};		
		return lve;
	}
	
	public Item_user_follow(View vi){
		Sys.initView(this, vi);		
	}
}
