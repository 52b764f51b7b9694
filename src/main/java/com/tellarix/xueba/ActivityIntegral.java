/*
 * Shows two pager pages of task lists tied to a radio group: a paged list of TaskDown entries and
 * a list of TaskDeep entries fetched whole, both loaded through Bcoslx. A page loads only when it
 * is selected while its list is empty, and onCreate runs the selection handler for the current
 * index so the first visible page fills. The down list asks for 20 entries per page and moves
 * curPage forward only after a full page arrives. Tapping the footer asks for the next page. Each
 * load returns early while its LoadMoreView reports isLoading, so one request per list runs at a
 * time.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.data.model.Ele;
import com.data.model.TaskDeep;
import com.data.model.TaskDown;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.tellarix.xueba.view.LoadMoreView;
import com.view.model.Item_integral_task;
import com.jalvero.Bcoslx;
import com.jalvero.GetAdListListener;
import com.jalvero.GetAdTaskListListener;

import java.util.HashMap;
import java.util.List;

public class ActivityIntegral extends SysActivity {
	ListViewEx<TaskDown> lveDown;
	public ListViewEx<TaskDeep> lveDeep;
	LoadMoreView viewMoreDown,viewMoreDeep;
	/**
	 * One-based page number sent to Bcoslx.getList; it goes up only after a full page of 20
	 * arrives, and initDownData(true) sets it back to 1.
	 */
	int curPage=1;

	@XMLid(R.id.viewTitle)
	View viewTitle=null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType=null;
	@XMLid(R.id.slideView)
	View slideView=null;
	@XMLid(R.id.group_viewpage)
	ViewPageEx group_viewpage=null;

	/**
	 * Footer tap passes false, so the next page is added below the rows already loaded.
	 */
	Sys.OnClickListener on_loadDown_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			initDownData(false);
		}
	};
	
	/**
	 * Index 0 is the down list and any other index is the deep list; a list that already has rows
	 * is not fetched again when its page is selected.
	 */
	ViewPageEx.OnPageSelected on_group_viewpage_selected=new ViewPageEx.OnPageSelected() {
		@Override
		public void run(int index) {
			if(index==0){
				if(lveDown.size()==0)initDownData(false);;
			}else{
				if(lveDeep.size()==0)initDeepData();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Ele.clearBmpBuffer();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);

		ListView lvDown=(ListView)group_viewpage.addViewId(R.layout.view_int_list_view);
		viewMoreDown=new LoadMoreView(lvDown);
		lveDown=Item_integral_task.newListViewEx(this,lvDown);
		
		viewMoreDown.mainView.setOnClickListener(on_loadDown_click);
		
		ListView lvDeep=(ListView)group_viewpage.addViewId(R.layout.view_int_list_view);
		viewMoreDeep=new LoadMoreView(lvDeep);
		lveDeep=Item_integral_task.newTaskDeepListViewEx(this,lvDeep);
		
		group_viewpage.setRadio(radioGroupType,slideView);
		
		try{
			// Fills the page shown first; any exception here is only printed and does not stop the
			// activity from starting.
			on_group_viewpage_selected.run(group_viewpage.getCurrentIndex());
		}catch(Exception e){e.printStackTrace();}
	}
		
	public void initDownData(boolean clean){
		// Without this early return, a second tap during a request would add the same page twice.
		if(viewMoreDown.isLoading)return;
		if(clean){
			lveDown.clear();curPage=1;
		}
		viewMoreDown.show();
		viewMoreDown.loadStart();
		Bcoslx.getList(this,curPage,20,new GetAdListListener() {
			@Override
			public void getAdListSucceeded(List arg0) {
				viewMoreDown.loadStop();
				// Fewer than 20 results, for example 7, marks the last page: the footer is hidden
				// and curPage stays the same. A full 20 moves curPage from 1 to 2.
				if(arg0.size()<20){
					viewMoreDown.hide();
				}else curPage++;
				for(Object o:arg0){
					// An entry that fails conversion from its HashMap is skipped, and the other
					// entries are still added.
					try{
						lveDown.add(Global.map2obj(TaskDown.class,(HashMap)o));
					}catch(Exception e){e.printStackTrace();}
				}
				lveDown.update();
			}
			
			@Override
			public void getAdListFailed(String arg0) {
				viewMoreDown.loadStop();
				// A null message, or one containing "JSON", shows the generic network-error text
				// instead of the raw message.
				if(arg0==null||arg0.contains("JSON")){
					Global.msg("网络异常");
					return;
				}
				Global.msg(arg0);
			}
		});
	}
	
	public void initDeepData(){
		if(viewMoreDeep.isLoading)return;
		viewMoreDeep.show();
		viewMoreDeep.loadStart();
		// Cleared before each request because this list has no paging. The footer is hidden after
		// success or failure.
		lveDeep.clear();
		Bcoslx.getTaskAdList(this,new GetAdTaskListListener() {
			@Override
			public void getAdListSucceeded(List arg0) {
				viewMoreDeep.loadStop();
				viewMoreDeep.hide();
				for(Object o:arg0){
					try{
						lveDeep.add(Global.map2obj(TaskDeep.class,(HashMap)o));
					}catch(Exception e){e.printStackTrace();}
				}
				lveDeep.update();
			}
			
			@Override
			public void getAdListFailed(String arg0) {
				viewMoreDeep.loadStop();viewMoreDeep.hide();
				if(arg0==null||arg0.contains("JSON")){
					Global.msg("网络异常");return;
				}
				// A failure message that contains the list-not-obtained text is not shown.
				if(!arg0.contains("未能获取列表"))Global.msg(arg0);
			}
		});
	}
	
	@Override
	protected void initView() {
		Sys.initView(this,this);
		group_viewpage.setOnPageSelected(on_group_viewpage_selected);
		viewTitle.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener(){
			public void run(View vi) {
				onBackPressed();
			}
		});
	}
}
