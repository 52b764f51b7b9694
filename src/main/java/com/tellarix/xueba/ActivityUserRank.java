/*
 * Shows ranking lists, with one ListViewMore per time page of the pager, filtered by a rank type
 * from radioGroupType and by a student or teacher switch. Each change of type or switch clears all
 * three lists but reloads only the visible one; the others load when their page is first selected.
 * The query key combines the type with the page index, and is_teacher is sent alongside it.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.data.model.Ele;
import com.data.model.UserRank;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.view.model.Item_user_rank;

import java.util.ArrayList;

public class ActivityUserRank extends SysActivity {
	/**
	 * Holds one list per time page, added in initView in pager order, so the list index equals the
	 * page index.
	 */
	ArrayList<ListViewMore<UserRank>> lvex = new ArrayList<ListViewMore<UserRank>>();
	RadioButton giveRank, moneyRank;
	int is_teacher;
	@XMLid(R.id.groupViewList)
	RelativeLayout groupViewList = null;
	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType;
	@XMLid(R.id.radioGroupTime)
	RadioGroup radioGroupTime;
	@XMLid(R.id.slideView)
	View slideView = null;
	@XMLid(R.id.viewStudent)
	LinearLayout viewStudent;
	@XMLid(R.id.viewTeacher)
	LinearLayout viewTeacher;

	@XMLid(R.id.group_viewpage)
	public ViewPageEx group_viewpage = null;

	Sys.OnRadioCheckedChanged on_radioGroupType_CheckedChange = new Sys.OnRadioCheckedChanged() {
		@Override
		public void run(RadioGroup group, int radioId) {
			// Maps the checked button to typeI 0, 1 or 2, with any other id falling to 2, then
			// reloads.
			if (radioId == R.id.radio0)
				typeI = 0;
			else if (radioId == R.id.radio1)
				typeI = 1;
			else
				typeI = 2;
			clearInit();
		}
	};

	int typeI;

	/** 时间改变 */
	ViewPageEx.OnPageSelected on_group_viewpage_selected = new ViewPageEx.OnPageSelected() {

		@Override
		public void run(int index) {
			if (lvex.get(index).lve.size() == 0)
				initData(index);
		}
	};

	/** 学生 */
	Sys.OnClickListener on_viewStudent_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			try {
				RadioButton rb = (RadioButton) radioGroupType.getChildAt(0);
				rb.setText("学霸榜");
				moneyRank.setVisibility(View.VISIBLE);
				giveRank.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
			viewStudent.setSelected(true);
			viewTeacher.setSelected(false);
			// Student mode restores the other two types but keeps whichever type is currently
			// checked.
			is_teacher = 0;
			clearInit();

		}
	};

	/** 名师 */
	Sys.OnClickListener on_viewTeacher_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			try {
				RadioButton rb = (RadioButton) radioGroupType.getChildAt(0);
				moneyRank.setVisibility(View.GONE);
				giveRank.setVisibility(View.GONE);
				rb.setText("名师榜");
				viewStudent.setSelected(false);
				viewTeacher.setSelected(true);
				is_teacher = 1;
				// Teacher mode keeps only the first type. If that type is already checked, no
				// change event will fire, so the reload happens here. Otherwise, checking it fires
				// the group listener, which sets typeI to 0 and reloads.
				if(rb.isChecked())
				{
					clearInit();
				}
				else
				{
					rb.setChecked(true);
				}
			} catch (Exception e) {

			}

		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置为无标题
		setContentView(R.layout.activity_user_rank);
		
	}

	void initData(int index) {
		final ListViewMore<UserRank> lvm = lvex.get(index);
		lvm.onLoad = new Runnable() {
			@Override
			public void run() {
				// The runnable reads typeI and is_teacher when it runs, but index is fixed now.
				// The key index is typeI * 3 + page, so type 1 on page 2 gives orderStr[5], and
				// each load asks for 10 rows.
				UserRank.getList(UserRank.orderStr[typeI
						* lvex.size() + index], is_teacher, 10, lvm.mRes);
			}
		};
		lvm.initData();
	}

	
	@Override
	protected void initView() {
		Sys.initView(this, this);

		// Types 1 and 2 are taken by child position, so the layout order of radioGroupType
		// matters.
		moneyRank = (RadioButton) radioGroupType.getChildAt(1);
		giveRank = (RadioButton) radioGroupType.getChildAt(2);
		Ele.setBack(this, viewTitle);

		radioGroupType.setOnCheckedChangeListener(on_radioGroupType_CheckedChange);

		group_viewpage.setOnPageSelected(on_group_viewpage_selected);

		viewStudent.setOnClickListener(on_viewStudent_click);

		viewTeacher.setOnClickListener(on_viewTeacher_click);

		lvex.add(new ListViewMore<UserRank>(Item_user_rank.newListViewEx(this,
				group_viewpage.addListView(this)), 1000));
		lvex.add(new ListViewMore<UserRank>(Item_user_rank.newListViewEx(this,
				group_viewpage.addListView(this)), 1000));
		lvex.add(new ListViewMore<UserRank>(Item_user_rank.newListViewEx(this,
				group_viewpage.addListView(this)), 1000));
		group_viewpage.setRadio(radioGroupTime, slideView);
		// Only the starting page loads here; the others load when they are selected.
		initData(group_viewpage.getCurrentIndex());
		viewStudent.setSelected(true);
	}

	/** 清空并重新加载数据 */
	void clearInit() {
		// All lists are emptied so that each page reloads for the new type or role when it is next
		// shown.
		for (ListViewMore<UserRank> ex : lvex) {
			ex.lve.clear();
		}

		initData(group_viewpage.getCurrentIndex());
	}
}
