/*
 * Shows the user's goods on two grid pages, one for each entry of UserGoods.stateGroup, switched
 * through a radio group. A page is fetched from UserGoods.getList only when its list is empty,
 * with a loading dialog open during the fetch. Only items on the second page open a Dialog_goods
 * when tapped. Other screens can set the static updateGoods flag so that onResume clears the
 * second page and fetches it again.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.IDataListRes;
import com.data.model.UserGoods;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.view.model.Item_user_goods;
import com.view.model.View_goods_noti;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.Dialog_goods;

import java.util.ArrayList;

public class ActivityMyGoods extends SysActivity {
	/**
	 * Read and reset in onResume; setting it to true makes the second page reload the next time
	 * this screen resumes.
	 */
	public static boolean updateGoods=false;
	
	public static void create(Context cont){
		cont.startActivity(new Intent(cont,ActivityMyGoods.class));
	}
	
	/**
	 * One list per pager page, in page order, so an index here also selects the matching
	 * UserGoods.stateGroup entry.
	 */
	ArrayList<ListViewEx<UserGoods>> lve=new ArrayList<ListViewEx<UserGoods>>();
	public Runnable onActionOK=null;
	
	@XMLid(R.id.titleView)
	View titleView=null;
	@XMLid(R.id.textViewTitle)
	TextView textViewTitle=null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType=null;
	@XMLid(R.id.slideView)
	View slideView;
	@XMLid(R.id.viewPageExGoods)
	ViewPageEx viewPageExGoods=null;
	@XMLid(R.id.bottom_info)
	RelativeLayout bottom_info=null;
	
	ViewPageEx.OnPageSelected on_viewPageExGoods_selected=new ViewPageEx.OnPageSelected() {
		@Override
		public void run(int index) {
			initData(index);
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		
		for(int i=0;i<2;++i){
			GridView gv=(GridView)viewPageExGoods.addViewId(R.layout.view_shop_grid);
			final ListViewEx<UserGoods> l=Item_user_goods.newListViewEx(this, gv,true);
			lve.add(l);
			// Only the second page's grid reacts to taps.
			if(i==1){
				l.onItemClick=new ListViewEx.IListItem() {
					public void run(int index, View vi) throws Exception {
						UserGoods dat=l.get(index);
						new Dialog_goods(ActivityMyGoods.this,dat,false).show();
					}
				};
			}
		};
		viewPageExGoods.setRadio(radioGroupType,slideView);
		initData(0);
		View_goods_noti.list_noti(this,bottom_info);
	}
	
	/**
	 * Empties both pages but refetches only the current one; the other page fills when it is
	 * selected, because initData skips only lists that are non-empty.
	 */
	public void clearData(){
		for(ListViewEx<UserGoods> l:lve){
			l.clear();
		}
		initData(viewPageExGoods.getCurrentIndex());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(updateGoods){
			updateGoods=false;
			lve.get(1).clear();
			initData(1);
		}
	}
	
	void initData(final int index){
		// A non-empty list counts as loaded, so callers must clear it first to force a refresh.
		if(lve.get(index).size()>0)return;
		final DialogLoad dl=new DialogLoad(this);dl.show();
		UserGoods.getList(Var.user.uid+"",UserGoods.stateGroup[index],new IDataListRes<UserGoods>() {
			public void run(ArrayList<UserGoods> list, String msg, int status) {
				dl.close();
				// A negative status is a failure: the message is shown and the list stays empty,
				// so selecting the page again retries.
				if(status<0){
					Global.msg(msg);return;
				}
				lve.get(index).addList(list);
			}
		});
	}
	
	@Override
	protected void initView() {
		Sys.initView(this,this);
		viewPageExGoods.setOnPageSelected(on_viewPageExGoods_selected);
		titleView.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener(){
			@Override
			public void run(View vi) throws Exception {
				ActivityMyGoods.this.finish();
			}
		});
	}
}
