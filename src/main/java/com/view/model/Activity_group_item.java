/*
 * Builds and binds the rows of a discussion-group list. A holder object caches each row's child
 * views, and showItem fills them from a Group. newListViewEx wires a ListViewEx so that a row view
 * is inflated only when none is supplied, tagged with its holder, and rebound on later calls.
 * Tapping a row opens the topic screen for that group with a slide animation. When long-press is
 * enabled and the user has joined, a dialog offers to leave the group, and on success the row is
 * redrawn as not joined.
 */
package com.view.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Group;
import com.data.model.IDataRes;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.alrebex.activity.group.TopticActivity;
import com.alrebex.activity.main.AnimCommon;
import com.alrebex.activity.message.DialogDel;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.util.HttpUtils;

//////////////////////////////////////////////////////////////////////////////
// 讨论组列表公用组件
public class Activity_group_item {
	/**
	 * Each child view is looked up once and kept here, so rebinding a reused row needs no further
	 * findViewById; the view must come from the group item layout or these fields stay null.
	 */
	public Activity_group_item(View vi) {
		group_item_linear=(LinearLayout)vi.findViewById(R.id.group_item_linear);
		group_item_image=(ImageView)vi.findViewById(R.id.group_item_image);
		group_item_title=(TextView)vi.findViewById(R.id.group_item_title);
		group_item_descirble=(TextView)vi.findViewById(R.id.group_item_descirble);
		textViewMemInfo=(TextView)vi.findViewById(R.id.textViewMemInfo);
	}
	LinearLayout group_item_linear=null;
 	ImageView group_item_image=null;
	TextView group_item_title=null;
	TextView group_item_descirble=null;
	TextView textViewMemInfo=null;
	static public void showItem(final Activity act,Activity_group_item m,final Group dat,final View vi) {
		// Both branches set a colour because a reused row still carries the previous group's
		// colour; joined groups (is_join above zero) get opaque green, others black.
		if (dat.is_join>0) m.group_item_title.setTextColor(0xff009b00);
		else m.group_item_title.setTextColor(0xff000000);
		m.group_item_title.setText(dat.title);
		m.group_item_descirble.setText(dat.intro);
		// The image address is the shared group image base plus this group's img path.
		Ele.setImage((HttpUtils.group_imgUrl+dat.img),m.group_item_image,act,false);
		// For example member_count 12 and topic_count 3 display "12成员   3新帖".
		m.textViewMemInfo.setText(""+dat.member_count+"成员   "+dat.topic_count+"新帖");
	}
	// 公用列表显示
	public static ListViewEx<Group> newListViewEx(final Activity act,ListView lv,final boolean longClick) {
		final ListViewEx<Group> lve=new ListViewEx<Group>(act,lv,new ListViewEx.IListViewItem<Group>() {
			@Override public View run(ListViewEx<Group> lve,View vi,int index) {
				// A null view means there is no row to reuse, so one is inflated and tagged with
				// its holder; the cast from getTag below relies on every row getting this tag.
				if (vi==null) {
					vi=Sys.createView(R.layout.activity_group_item);
					vi.setTag(new Activity_group_item(vi));
				}
				Activity_group_item m=(Activity_group_item) vi.getTag();
				Group dat=lve.get(index);
				showItem(act,m,dat,vi);
				return vi;
			}
		});
		lve.onItemClick=new ListViewEx.IListItem() {
			public void run(int index,View vi) throws Exception {
				Activity_group_item tag=(Activity_group_item)vi.getTag();
				Group dat=lve.get(index);
				Intent intent = TopticActivity.createIntent(dat,act);
	        	AnimCommon.set(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	        	act.startActivity(intent);
			}
		};
		lve.onItemLongClick=new ListViewEx.IListItemBool() {
			@Override public boolean run(final int index,final View vi) throws Exception {
				Activity_group_item tag=(Activity_group_item)vi.getTag();
				final Group dat=lve.get(index);
				// When long-press is disabled or the group is not joined, the event is left
				// unconsumed and no dialog appears.
				if (longClick==false || dat.is_join<1) return false;
				vi.setSelected(true);
				final DialogDel dd=new DialogDel(act,"退出");
				// The dialog is positioned 10dp below the pressed row's top edge.
				dd.showDialog(vi.getTop()+Sys.dp2px(10));
				dd.setOnClick(new Sys.OnClickListener() {
					@Override public void run(View vv) throws Exception {
						// The row's highlight is cleared on any dialog outcome, but only a
						// positive res starts the exit request.
						vi.setSelected(false);
						if (dd.res>0) {
							final DialogLoad dl=new DialogLoad(act,"退出中...");
							dl.show();
							Group.exit(""+Var.user.uid,dat.id,new IDataRes() {
								@Override public void run(String data, String msg, int status) {
									dl.close();
									// A negative status shows the server message; otherwise the
									// shared Group object is marked not joined and only that row
									// is redrawn, which turns its title black.
									if (status<0) Global.msg(msg);
									else {
										dat.is_join=0;
										lve.update(index);
									}
								}
							});
						} 
					}
				});
				return true;
			}
		};
		return lve;
	}
}
