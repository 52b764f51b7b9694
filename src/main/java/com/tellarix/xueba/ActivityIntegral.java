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

/**
 * Screen with two pages: a paged list of download tasks and a one-shot list of deep tasks, each
 * loaded the first time its page is shown.
 */
public class ActivityIntegral extends SysActivity {
	ListViewEx<TaskDown> lve1;
	public ListViewEx<TaskDeep> lve2;
	LoadMoreView viewMore1,viewMore2;
	/**
	 * Next page to request for the download list; starts at 1 and grows by one after each full
	 * page of 20.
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

	Sys.OnClickListener on_load1_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			initDownData(false);
		}
	};
	
	ViewPageEx.OnPageSelected on_group_viewpage_selected=new ViewPageEx.OnPageSelected() {
		@Override
		public void run(int index) {
			if(index==0){
				// Loads only when the list is empty, so switching back to a page does not refetch
				// or duplicate rows.
				if(lve1.size()==0)initDownData(false);;
			}else{
				if(lve2.size()==0)initDeepData();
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

		ListView lv=(ListView)group_viewpage.addViewId(R.layout.view_int_list_view);
		viewMore1=new LoadMoreView(lv);
		lve1=Item_integral_task.newListViewEx(this,lv);
		
		viewMore1.mainView.setOnClickListener(on_load1_click);
		
		ListView lv2=(ListView)group_viewpage.addViewId(R.layout.view_int_list_view);
		viewMore2=new LoadMoreView(lv2);
		lve2=Item_integral_task.newTaskDeepListViewEx(this,lv2);
		
		group_viewpage.setRadio(radioGroupType,slideView);
		
		try{
			// The page listener set in initView does not fire for the page shown at start, so the
			// first load is triggered here by hand.
			on_group_viewpage_selected.run(group_viewpage.getCurrentIndex());
		}catch(Exception e){e.printStackTrace();}
	}
		
	public void initDownData(boolean clean){
		// A request already in flight is not repeated; a second tap on load-more is ignored until
		// loadStop runs.
		if(viewMore1.isLoading)return;
		if(clean){
			lve1.clear();curPage=1;
		}
		viewMore1.show();
		viewMore1.loadStart();
		Bcoslx.getList(this,curPage,20,new GetAdListListener() {
			@Override
			public void getAdListSucceeded(List arg0) {
				viewMore1.loadStop();
				// Fewer than 20 rows means the last page was reached, so load-more is hidden and
				// curPage stays put; a full page of exactly 20 advances the page even if nothing
				// follows.
				if(arg0.size()<20){
					viewMore1.hide();
				}else curPage++;
				for(Object o:arg0){
					try{
						// A row that cannot be cast or mapped is skipped, so one bad entry does
						// not drop the rest of the page.
						lve1.add(Global.map2obj(TaskDown.class,(HashMap)o));
					}catch(Exception e){e.printStackTrace();}
				}
				lve1.update();
			}
			
			@Override
			public void getAdListFailed(String arg0) {
				viewMore1.loadStop();
				// A null message or a JSON parse error is shown as a generic network error instead
				// of the raw text.
				if(arg0==null||arg0.contains("JSON")){
					Global.msg("网络异常");
					return;
				}
				Global.msg(arg0);
			}
		});
	}
	
	public void initDeepData(){
		if(viewMore2.isLoading)return;
		viewMore2.show();
		viewMore2.loadStart();
		// The deep list has no paging, so every load clears it and replaces it with the full
		// result.
		lve2.clear();
		Bcoslx.getTaskAdList(this,new GetAdTaskListListener() {
			@Override
			public void getAdListSucceeded(List arg0) {
				viewMore2.loadStop();
				viewMore2.hide();
				for(Object o:arg0){
					try{
						lve2.add(Global.map2obj(TaskDeep.class,(HashMap)o));
					}catch(Exception e){e.printStackTrace();}
				}
				lve2.update();
			}
			
			@Override
			public void getAdListFailed(String arg0) {
				viewMore2.loadStop();viewMore2.hide();
				if(arg0==null||arg0.contains("JSON")){
					Global.msg("网络异常");return;
				}
				// A message about the list not being fetched is not shown, so an empty result
				// stays silent.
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
