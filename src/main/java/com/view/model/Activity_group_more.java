/*
 * Inflates the "more groups" screen, finds its pull list and its empty-state view, and hands the
 * list to Activity_group_item.newListViewEx so the rows bind and react like group items. longClick
 * is passed through to switch long-press leaving on or off, and showData toggles the placeholder.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.data.model.Group;
import com.df.global.ListViewEx;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.RTPullListView;

//////////////////////////////////////////////////////////////////////////////
// 更多讨论组界面
public class Activity_group_more {
	public View viewActivity_group_more_all=null;
	public Activity_group_more(Activity acti,boolean longClick) {
		viewActivity_group_more_all=LayoutInflater.from(acti).inflate(R.layout.activity_group_more_all,null);
		act=acti;
		initView(viewActivity_group_more_all);
		// act and initView must already be set, because the list factory needs both the activity
		// and the list view that initView finds.
		lv=Activity_group_item.newListViewEx(act,group_list_all,longClick);
	}
	/**
	 * true hides the no-information placeholder; false shows it.
	 */
	public void showData(boolean show) {
		if (show) {
			group_all_noinfor.setVisibility(View.GONE);
		}
		else {
			group_all_noinfor.setVisibility(View.VISIBLE);
		}
	}
	public ListViewEx<Group> lv;
	Activity act=null;
	RTPullListView group_list_all;
	public View group_all_noinfor=null;
	void initView(View vi) {
		group_list_all=(RTPullListView)vi.findViewById(R.id.group_list_all);
		group_all_noinfor=vi.findViewById(R.id.group_all_noinfor);
	}
}
