/*
 * Shows a paged list of teachers, which can also be shown on a map, filtered by the search
 * drawer's fields, the chosen province and city, and a sort index. initView wires the views,
 * restores or detects the area, and makes the first initData call. Each filter, area or sort
 * change clears the list and calls initData again. initData asks Teacher.getList for the next
 * page, starting at the current list size, and appends the result. The chosen province and city
 * are stored in LocalInfo, so the next visit starts with them.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Addr;
import com.data.model.Addr.City;
import com.data.model.Addr.Province;
import com.data.model.IDataListRes;
import com.data.model.Loca;
import com.data.model.LocalInfo;
import com.data.model.Teacher;
import com.df.global.Ifunc2;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Sys.OnClickListener;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.view.LoadMoreView;
import com.df.global.SysActivity;
import com.view.model.Item_teacher;
import com.view.model.View_map;
import com.view.model.View_teach_search;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.dialog.Dialog_choice_apply;

import java.util.ArrayList;

public class ActivityTeach extends SysActivity {
	LoadMoreView lmv;
	ListViewEx<Teacher> lve;
	View_map map;
	@XMLid(R.id.viewArea)
	View viewArea;
	/**
	 * Zero means no area chosen; getCity turns these two ids into the label shown in the header
	 * and in the search drawer.
	 */
	int province_id;
	int city_id;
	/**
	 * Index of the active sort tab, 0 to 3, matching the slot in selGroup; it is passed straight
	 * to Teacher.getList.
	 */
	int sort = 0;
	/**
	 * Holds the four sort tabs in sort-index order; it is filled in initView, so selectGroup only
	 * works after that.
	 */
	View[] selGroup = new View[4];
	View_teach_search viewSearch;

	@XMLid(R.id.drawer_layout)
	DrawerLayout drawer_layout = null;
	@XMLid(R.id.textViewArea)
	TextView textViewArea = null;
	@XMLid(R.id.common_title_arrow)
	ImageView common_title_arrow = null;
	@XMLid(R.id.imageViewPos)
	ImageView imageViewPos = null;
	@XMLid(R.id.imageViewSearch)
	ImageView imageViewSearch = null;
	@XMLid(R.id.viewMap)
	View viewMap = null;
	@XMLid(R.id.viewList)
	LinearLayout viewList = null;
	@XMLid(R.id.textViewDistance)
	TextView textViewDistance = null;
	@XMLid(R.id.textViewPrice)
	TextView textViewPrice = null;
	@XMLid(R.id.textViewSort)
	TextView textViewSort = null;
	@XMLid(R.id.textViewClassNum)
	TextView textViewClassNum = null;
	@XMLid(R.id.listViewTeacher)
	ListView listViewTeacher = null;
	@XMLid(R.id.view_search)
	View view_search = null;
	@XMLid(R.id.imageViewAd)
	ImageView imageViewAd = null;
	@XMLid(R.id.buttonApply)
	Button buttonApply = null;

	OnClickListener on_textViewArea_click = new OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			new DialogSelect(ActivityTeach.this, false).showCity2(new Ifunc2<Province, City>() {
				@Override
				public void run(Province res, City res2) {
					// The picked province and city replace the current ones, are saved, and are
					// shown in both labels before the list reloads.
					province_id = res.p_id;
					city_id = res2.c_id;

					LocalInfo.ins.province_id = province_id;
					LocalInfo.ins.city_id = city_id;
					LocalInfo.write();

					textViewArea.setText(getCity());
					viewSearch.textSearchCity.setText(getCity());

					// 刷新
					lve.clear();
					initData();
				}
			});
		}
	};

	OnClickListener on_search_click = new OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
				drawer_layout.closeDrawers();
			} else {
				drawer_layout.openDrawer(Gravity.RIGHT);
			}
		}
	};

	OnClickListener on_sort = new OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			// Distance sorting needs a known position and loaded address data; without them a
			// message is shown and the sort and list stay as they were.
			if (Loca.myPos == null || !Addr.isInit()) {
				// 返回
				Sys.msg("获取位置失败!");
				return;
			}

			// A province is only filled in from the position when none is chosen; city_id is left
			// as it is.
			if (province_id == 0) {
				province_id = Addr.findProvinceId(Loca.myPos.getProvince()); // 取一个默认省份
			}

			textViewArea.setText(getCity());
			viewSearch.textSearchCity.setText(getCity());

			selectGroup(0);
			sort = 0;
			clearInit();
		}
	};

	OnClickListener on_viewMore_click = new OnClickListener() {
		@Override
		public void run(View vi) {
			initData();
		}
	};

	OnClickListener on_buttonApply_click = new OnClickListener() {
		@Override
		public void run(View vi) {
			new Dialog_choice_apply(ActivityTeach.this).show();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;
		// While the map is visible, Back returns to the list and consumes the key instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewMap.isShown()) {
			showList();
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}

		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The map may be null if building it failed in initView, so each lifecycle call is guarded
		// before being forwarded to mapView.
		if (map != null && map.mapView != null) {
			map.mapView.onDestroy();
		}
		// Drops the static location callback when the screen goes away.
		Loca.onRecvLocation = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (map != null && map.mapView != null) {
			map.mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (map != null && map.mapView != null) {
			map.mapView.onPause();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach);
	}

	void selectGroup(int index) {
		// Exactly the tab at index is marked selected; any index outside 0 to 3 deselects all
		// four.
		for (int i = 0; i < selGroup.length; i++) {
			if (i == index) {
				selGroup[i].setSelected(true);
			} else {
				selGroup[i].setSelected(false);
			}
		}
	}

	String getCity() {
		return Addr.getAddStr(province_id, city_id, 0);
	}

	@Override
	protected void initView() {
		Sys.initView(this, this);

		buttonApply.setOnClickListener(on_buttonApply_click);
		imageViewAd.setOnClickListener(new OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				new Dialog_choice_apply(ActivityTeach.this).show();
			}
		});

		// Any Throwable from building the map is swallowed, so the screen still works as a plain
		// list; code that uses map checks it for null.
		try {
			map = new View_map(this, viewMap);
			map.viewMore.setOnClickListener(on_viewMore_click);
			imageViewPos.setOnClickListener(new OnClickListener() {
				@Override
				public void run(View vi) throws Exception {
					if (viewMap.isShown()) {
						showList();
					} else {
						showMap();
					}
				}
			});
		} catch (Throwable ex) {

		}

		imageViewSearch.setOnClickListener(on_search_click);
		// Must be built before the area labels and initData read its fields.
		viewSearch = new View_teach_search(this, view_search, drawer_layout);

		selGroup[0] = textViewDistance;
		selGroup[1] = textViewPrice;
		selGroup[2] = textViewSort;
		selGroup[3] = textViewClassNum;

		// 初始化列表
		lmv = new LoadMoreView(listViewTeacher);
		lve = Item_teacher.newListViewEx(this, listViewTeacher);

		lmv.mainView.setOnClickListener(new OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				initData();
			}
		});

		textViewDistance.setOnClickListener(on_sort);
		textViewPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				selectGroup(1);
				sort = 1;
				lve.clear();
				initData();
			}
		});

		textViewSort.setOnClickListener(new OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				selectGroup(2);
				sort = 2;
				lve.clear();
				initData();
			}
		});

		textViewClassNum.setOnClickListener(new OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				selectGroup(3);
				sort = 3;
				lve.clear();
				initData();
			}
		});
		// Starts from the area saved on an earlier visit.
		province_id = LocalInfo.ins.province_id; // 以前选择的
		city_id = LocalInfo.ins.city_id;

		// 如果为自动定位
		if (Loca.myPos != null && (province_id == 0)) {
			String pstr = Loca.myPos.getProvince();
			if (pstr != null && pstr.length() > 0) {
				province_id = Addr.findProvinceId(pstr);
				city_id = 0;

				LocalInfo.ins.province_id = province_id;
				LocalInfo.ins.city_id = city_id;
				LocalInfo.write();
			}
		}
		textViewArea.setText(getCity());
		viewSearch.textSearchCity.setText(getCity());
		viewArea.setOnClickListener(on_textViewArea_click);
		initData();
	}

	void showList() {
		viewMap.setVisibility(View.GONE);
		viewList.setVisibility(View.VISIBLE);
		imageViewPos.setImageResource(R.drawable.location);
		HomeActivity.mainTabShow();
	}

	void showMap() {
		viewList.setVisibility(View.GONE);
		viewMap.setVisibility(View.VISIBLE);
		imageViewPos.setImageResource(R.drawable.list);
		map.initMap();
		// The map is given the teachers already loaded; later pages reach it through initData's
		// callback.
		map.initTeacher(lve.listData);
		HomeActivity.mainTabGone();
	}

	public void clearInit() {
		lve.clear();
		initData();
	}

	void initData() {
		// A load already in flight makes further calls return at once, so repeated taps on "more"
		// cannot request the same page twice.
		if (lmv.isLoading) {
			return;
		}

		// "-1" is sent for both coordinates when no position is known.
		String x = "-1";
		String y = "-1";
		if (Loca.myPos != null) {
			x = Loca.myPos.getLongitude() + "";
			y = Loca.myPos.getLatitude() + "";
		}

		lmv.showStart();
		// The offset is lve.size() and the page size is Var.pageCount, so each call fetches the
		// page after the rows already shown.
		Teacher.getList(x, y, viewSearch.gradeId, viewSearch.subjectId, viewSearch.price1, viewSearch.price2, -1, -1,
				viewSearch.teachMode, viewSearch.teachType, province_id, city_id, sort, lve.size(), Var.pageCount,
				new IDataListRes<Teacher>() {
					@Override
					public void run(ArrayList<Teacher> list, String msg, int status) {
						// Loading is stopped before the status is checked, so a failed request
						// still allows another attempt.
						lmv.loadStop();
						if (status < 0) {
							Sys.msg(msg);
						} else {
							// A short page means no more results. With pageCount 10, a reply of 7
							// rows hides the load-more views, while a reply of 10 keeps the map's
							// "more" button visible.
							if (list.size() < Var.pageCount) {
								lmv.hide();
								if (map != null) {
									map.viewMore.setVisibility(View.GONE);
								}
							} else {
								if (map != null) {
									map.viewMore.setVisibility(View.VISIBLE);
								}
							}
							lve.addList(list);

							// The map is redrawn with the whole list only while it is visible;
							// otherwise showMap redraws it on the next switch.
							if (viewMap.isShown() && map != null) {
								map.initTeacher(lve.listData);
							}
						}
					}
				});
	}
}
