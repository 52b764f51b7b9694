/*
 * Renders two task lists that share one layout and one holder type. showItem fills a TaskDown row
 * with icon, name, category, text, size with download count, and number. showTaskDeepItem fills a
 * TaskDeep row, hides the category and shows a due date. newListViewEx hands a tapped TaskDown to
 * Dialog_integral. newTaskDeepListViewEx maps a tapped TaskDeep's task_type to an AdType and calls
 * Bcoslx.download; on success it shows a reward message and, inside an ActivityIntegral, may
 * reload that activity's deep-task data.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.TaskDeep;
import com.data.model.TaskDown;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityIntegral;
import com.tellarix.xueba.R;
import com.jalvero.AdType;
import com.jalvero.Bcoslx;
import com.jalvero.OAPListener;
import com.alrebex.dialog.Dialog_integral;

/**
 * 积分墙任务
 */
public class Item_integral_task {
	@XMLid(R.id.imageViewIcon)
	ImageView imageViewIcon = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.textViewCate)
	TextView textViewCate = null;
	@XMLid(R.id.textViewCont)
	TextView textViewCont = null;
	@XMLid(R.id.textViewInfo)
	TextView textViewInfo = null;
	@XMLid(R.id.textViewCount)
	TextView textViewCount = null;
	
	@XMLid(R.id.textViewAdopt)
	TextView textViewAdopt = null;
	
	public static IListViewItem<TaskDown> showItem(final Context act)
	{
		IListViewItem<TaskDown> rule = new IListViewItem<TaskDown>()
		{
			public View run(ListViewEx<TaskDown> lve,View vi,int index)
			{
				// The row is inflated only when there is no view to reuse; the holder stored in
				// the tag is read back on every call.
				if(vi==null)
				{
					vi = LayoutInflater.from(lve.getContext()).inflate(R.layout.item_integral_task, null);
					vi.setTag(new Item_integral_task(vi));
				}
				final Item_integral_task m = (Item_integral_task)vi.getTag();
				final TaskDown dat = lve.get(index);
				Ele.setImage(dat.icon, m.imageViewIcon, act, false);
				m.textViewName.setText(dat.name);
				m.textViewCate.setText(dat.cate);
				m.textViewCont.setText(dat.text);
				// Size and download count are joined with spaces, so a size of "12M" and a count
				// of 300 are followed by the download label as "12M 300下载 ".
				m.textViewInfo.setText(dat.size+" "+dat.all_down_count+"下载 ");
				m.textViewCount.setText(dat.number);
				return vi;
			}
		};
		return rule;
	}

	public static IListViewItem<TaskDeep> showTaskDeepItem(final Context act)
	{
		IListViewItem<TaskDeep> rule = new IListViewItem<TaskDeep>()
		{
			public View run(ListViewEx<TaskDeep> lve,View vi,int index)
			{
				if(vi==null)
				{
					vi = LayoutInflater.from(lve.getContext()).inflate(R.layout.item_integral_task, null);
					vi.setTag(new Item_integral_task(vi));
				}
				final Item_integral_task m = (Item_integral_task)vi.getTag();
				final TaskDeep dat = lve.get(index);
				Ele.setImage(dat.icon, m.imageViewIcon, act, false);
				m.textViewName.setText(dat.name);
				// GONE removes the category view from the layout's space as well as hiding it.
				m.textViewCate.setVisibility(View.GONE);
				m.textViewCont.setText(dat.text);
				// due_date appears as it is after the date label, with no formatting.
				m.textViewInfo.setText("日期:"+dat.due_date);
				m.textViewCount.setText(dat.number);
				
				return vi;
			}
		};
		return rule;
	}
	public static ListViewEx<TaskDeep> newTaskDeepListViewEx(final Context act,ListView lv)
	{
		final ListViewEx<TaskDeep> lve = new ListViewEx<TaskDeep>(act,lv,showTaskDeepItem(act));
		lve.onItemClick = new IListItem()
		{
			@Override
			public void run(int index, View vi) throws Exception 
			{
				Item_integral_task tag = (Item_integral_task)vi.getTag();
				final TaskDeep dat = lve.get(index);
			
				// task_type indexes the three-element tlist below, so only 0, 1 and 2 reach the
				// download; anything above 2 shows a message and returns.
				if(dat.task_type>2){
					Global.msg("网络异常!");
					return;
				}
				// The index maps 0 to ADSIGNTASKLIST, 1 to ADTIMETASKLIST and 2 to
				// ADINSTALLTASKLIST, so task_type 1 downloads as a time task.
				AdType[] tlist=new AdType[]{AdType.ADSIGNTASKLIST,AdType.ADTIMETASKLIST,AdType.ADINSTALLTASKLIST};
				Bcoslx.download(act, dat.task_id, tlist[dat.task_type], new OAPListener()
				{
					@Override
					public void aPF(String message) 
					{
						// On failure, the message text from aPF is shown unchanged.
						Global.msg(message);
					}
					@Override
					public void aPS(String taskName,
							String billingInstructions, int score) {
							// On success, aPS shows a reward message built from taskName alone.
							Global.msg("恭喜你,成功获取"+taskName+"的奖励金币");
							if(act instanceof ActivityIntegral)
							{
								ActivityIntegral actI=(ActivityIntegral)act;
								// Deep data is reloaded only when ActivityIntegral's lveDeep already
								// holds rows, so an empty list stays empty after a reward.
								if(actI.lveDeep.size()>0)
								{
									actI.initDeepData();
								}
							}
					}
				});
			}
		};
		return lve;
	}
	public static ListViewEx<TaskDown> newListViewEx(final Context act,ListView lv)
	{
		final ListViewEx<TaskDown> lve = new ListViewEx<TaskDown>(act,lv,showItem(act));
		lve.onItemClick = new IListItem()
		{
			@Override
			public void run(int index, View vi) throws Exception 
			{
				Item_integral_task tag = (Item_integral_task)vi.getTag();
				final TaskDown dat = lve.get(index);
				// Tapping a download task does not start a download here; the item goes to
				// Dialog_integral.showTask.
				Dialog_integral dg = new Dialog_integral(act);
				dg.showTask(dat);
			}
		};
		lve.onItemLongClick = new IListItemBool()
		{
			@Override
			public boolean run(int index, View vi) throws Exception 
			{
				Item_integral_task tag = (Item_integral_task)vi.getTag();
				final TaskDown down = lve.get(index);
				return false;
			}
		};
		return lve;
	}
	public Item_integral_task(View vi)
	{
		Sys.initView(this,vi);
	}
}
