/*
 * Lists the logged-in user's groups in a paged list view, loading them by user id and placing
 * joined groups first. The loaded uid is remembered, so returning to the screen after a user
 * switch discards the old rows and loads again.
 */
package com.alrebex.activity.group;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.data.model.Group;
import com.df.global.Ifunc1;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.df.global.SysActivity;
import com.view.model.Activity_group_item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Activity_Group extends SysActivity {

	/**
	 * Uid that the current rows belong to; onResume compares it with Var.user.uid.
	 */
	long localUid = 0;
	@XMLid(R.id.group_main_linear)
	LinearLayout group_main_linear = null;
	@XMLid(R.id.listViewGroup)
	ListView listViewGroup = null;
	ListViewMore<Group> lv;

	@Override
	protected void onResume() {
		super.onResume();
		// 用户被替换
		if (this.localUid != Var.user.uid) {
			this.localUid = Var.user.uid;
			this.lv.clear();
			this.lv.initData();
		}
		// Called on every resume, whether or not the rows were reloaded.
		this.lv.lve.updateAll();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		this.localUid = Var.user.uid;
	}

	@Override
	protected void initView() {
		Sys.initView(this, this);
		this.lv = new ListViewMore<Group>(Activity_group_item.newListViewEx(this, this.listViewGroup, true));

		this.lv.onLoad = new Runnable() {
			@Override
			public void run() {
				Group.getListByUID(Var.user.uid, Activity_Group.this.lv.mRes);
			}
		};

		this.lv.onAdd = new Ifunc1<ArrayList<Group>>() {

			@Override
			public void run(ArrayList<Group> res) {
				// Sorts descending by is_join: for a pair with is_join 0 and 1 the comparator
				// returns 1, so the joined group moves ahead.
				Collections.sort(res, new Comparator<Group>() {     
			           public int compare(Group arg0, Group arg1) {     
			            return arg1.is_join - arg0.is_join;     
			           }     
			       }); 
				Activity_Group.this.lv.lve.addList(res);
			}
		};

		this.lv.initData();
	}

}
