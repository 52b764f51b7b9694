/*
 * A list dialog, by default pinned to the bottom, used in two ways. The showArr variants and
 * showCity2/showCity3 list choices; the city pickers drill down by swapping the adapter, title and
 * item click listener on each tap until the last level calls the callback. The report methods fill
 * reportString, which onCreate turns into the list on first show, and send the chosen reason
 * through Inbox behind a DialogLoad. listObj2Str turns model lists into display strings.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Addr;
import com.data.model.Addr.City;
import com.data.model.Addr.District;
import com.data.model.Addr.Province;
import com.data.model.IDataRes;
import com.data.model.Inbox;
import com.df.global.Global;
import com.df.global.Ifunc2;
import com.df.global.Ifunc3;
import com.df.global.ShowContent;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择列表对话框，也用于举报
 */
public class DialogSelect extends Dialog {
	Context activity;
	/**
	 * Report reasons, also indexed by the tapped position in the report listeners.
	 */
	String[] reportString = null;
	View reporter_title;
	TextView textTit;
	TextView cancel;
	ListView listView;
	/**
	 * Null until setAdapter or onCreate sets it; onCreate creates one only while it is still null.
	 */
	ArrayAdapter<String> adapter;

	public DialogSelect(Context activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
		setContentView(R.layout.dialog_reporter);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.select_pic_style);
        cancel = (TextView) findViewById(R.id.question_report_cancel);
        listView = (ListView) findViewById(R.id.reporter_listview);
        textTit = (TextView) findViewById(R.id.textTit);
        reporter_title = findViewById(R.id.reporter_title);
	}
	
	/**
	 * Unlike the one-argument constructor, this sets no slide animation and leaves reporter_title
	 * unset. Only showArr with a null title looks reporter_title up, and it does so itself.
	 */
	public DialogSelect(Context activity,boolean isBottom) {
		super(activity, R.style.dialog);
		this.activity = activity;
		setContentView(R.layout.dialog_reporter);
		if(isBottom){getWindow().setGravity(Gravity.BOTTOM);}
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel = (TextView) findViewById(R.id.question_report_cancel);
        listView = (ListView) findViewById(R.id.reporter_listview);
        textTit = (TextView) findViewById(R.id.textTit);
	}
	
	public void showArr(String tit,String[] arr,Sys.OnItemClickListener click) {
		// A null title swaps in the second layout with its title bar hidden, so every view
		// reference is looked up again from it.
		if(tit==null){
			setContentView(R.layout.dialog_reporter2);
			getWindow().setGravity(Gravity.BOTTOM);
			getWindow().setWindowAnimations(R.style.select_pic_style);
	        cancel = (TextView) findViewById(R.id.question_report_cancel);
	        listView = (ListView) findViewById(R.id.reporter_listview);
	        textTit = (TextView) findViewById(R.id.textTit);
	        reporter_title = findViewById(R.id.reporter_title);
	        reporter_title.setVisibility(View.GONE);
		}else{
			textTit.setText(tit);
		}
        // Used only if the adapter is still unset when onCreate runs on the first show.
        reportString=arr;
        listView.setOnItemClickListener(click);
		show();
	}

	//选择城市二级
	//成功返回省和市2个对象
	public void showCity2(final Ifunc2<Province,City> res){
		// Before the address data is ready, only a message appears and res is never called.
		if(!Addr.isInit()){
			Sys.msg("数据加载中...");
			return;
		}
		
		final List<Province> liProc=Province.m().get();
		// The inserted first entry stands for all regions, so tapping index 3 picks the third real
		// province, and index 0 returns that entry with an empty City.
		liProc.add(0,new Province("全部地区"));
		final City allCity=new City();
		// All ids of this "all" city are 0. It is prepended to each province's cities, so choosing
		// it returns the province with this city.
		allCity.p_id=0;allCity.c_name="全部";allCity.c_id=0;

		
		showArr("选择地区:",listObj2Str(liProc), new Sys.OnItemClickListener() {
			public void run(AdapterView<?> arg0, View arg1, int pos,long arg3) throws Exception {
				final Province selProc=liProc.get(pos);
				if(pos==0){
					dismiss();res.run(selProc,new City());
				}else{
					textTit.setText(selProc.p_name);
					final List<City> liCity=Addr.getCity(selProc.p_id);
					liCity.add(0, allCity);
					setAdapter(listObj2Str(liCity));
					// Replacing the listener turns the next tap into a city choice; pos2 indexes
					// liCity including the prepended entry.
					listView.setOnItemClickListener(new Sys.OnItemClickListener() {
						public void run(AdapterView<?> arg0, View arg1, int pos2,long arg3) throws Exception {
							dismiss();
							res.run(selProc, liCity.get(pos2));
						}
					});
				}
			}
		});		
	}
	
	//选择城市三级
	//成功返回3个对象。没有地区时地区是空的
	public void showCity3(final Ifunc3<Province,City,District> res){
		if(!Addr.isInit()){
			Sys.msg("数据加载中...");
			return;
		}
		
		// Unlike showCity2, no "all" entries are inserted at any level.
		final List<Province> liProc=Province.m().get();
		
		showArr("选择地区:",listObj2Str(liProc), new Sys.OnItemClickListener() {
			public void run(AdapterView<?> arg0, View arg1, int pos,long arg3) throws Exception {
				final Province selProc=liProc.get(pos);
				textTit.setText(selProc.p_name);
				final List<City> liCity=Addr.getCity(selProc.p_id);
				setAdapter(listObj2Str(liCity));
				listView.setOnItemClickListener(new Sys.OnItemClickListener() {
					public void run(AdapterView<?> arg0, View arg1, int pos2,long arg3) throws Exception {
						final City selCity=liCity.get(pos2);
						// The title shows the province and city names joined with no separator.
						textTit.setText(selProc.p_name+selCity.c_name);
						final List<District> liDist=Addr.getDistrict(selCity.c_id);
						// A city without districts ends the choice at once, passing an empty
						// District.
						if(liDist.size()==0){
							dismiss();
							res.run(selProc,selCity,new District());
						}else{
							setAdapter(listObj2Str(liDist));
							listView.setOnItemClickListener(new Sys.OnItemClickListener() {
								public void run(AdapterView<?> arg0, View arg1, int pos3,long arg3) throws Exception {
									dismiss();
									District selDis=liDist.get(pos3);
									res.run(selProc,selCity,selDis);
								}
							});
						}
					}
				});
			}
		});		
	}
	
	void setAdapter(List<String> arr){
		adapter = new ArrayAdapter<String>(activity,R.layout.common_item_grade_select_dialog_grade ,R.id.ask_tv_grade_text , arr);
		listView.setAdapter(adapter);
	}

	public static List<String> listObj2Str(List<?> arr){
		if(arr.size()<1){
			arr=new ArrayList<Object>();
		}else{
			Class<?> itemC=arr.get(0).getClass();
			if(itemC!=String.class){
				Field showField=null;
				Field fs[]=itemC.getFields();
				for(Field f:fs){
					if(f.getAnnotation(ShowContent.class)!=null){
						showField=f;
						break;
					}
				}
				ArrayList<String> li=new ArrayList<String>();
				if(showField!=null)for(Object o:arr)
					try{
						li.add(""+showField.get(o));
					}catch (Exception e) {
					}
				arr=li;
			}
		}
		// Unchecked cast; for a String input this is the same list object.
		return (List<String>) arr;
	}
	
	public <T> void showArr(String tit,List<?> arr,Sys.OnItemClickListener click) {
		// Clears the slide animation. Because setAdapter builds the adapter before show, onCreate
		// never uses reportString on this path.
		getWindow().setWindowAnimations(0);
		
		setAdapter(listObj2Str(arr));
		
		listView.setOnItemClickListener(click);
		textTit.setText(tit);
		show();
	}
	
	
	/**
	 * 主题条目检举
	 * 
	 * @param topicId
	 */
	
	public void showTopic(final String topicId) {
		// Fixed reasons; the tapped position indexes this array.
		reportString =new String[]{"虚假中奖","垃圾广告","淫秽色情","人身攻击","其他"};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				// A separate loading dialog covers the request. Its callback closes the loader and
				// shows the server message. This list is dismissed only when status is 0 or more,
				// so after a failure it stays open for another choice.
				final DialogLoad dialog=new DialogLoad(activity,"举报中...");
				dialog.show();
				Inbox.sendTopicReport(Var.user.uid,reportString[pos], topicId,new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dialog.close();
						Global.msg(msg);
						if (status >= 0) {
							dismiss();
						}
					}
				});
			}
		});
		show();
	}
	
	/**
	 * 主题条目回答检举
	 * 
	 * @param tid
	 * @param answId
	 */
	
	public void showTopicAnsw(final String tid, final String answId) {
		reportString =new String[]{"虚假中奖","垃圾广告","淫秽色情","人身攻击","其他"};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				final DialogLoad dialog=new DialogLoad(activity,"举报中...");
				dialog.show();
				// Same flow as showTopic, sending both the topic and answer ids.
				Inbox.sendTopicAnswerReport(Var.user.uid,reportString[pos], tid,answId,new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dialog.close();
						Global.msg(msg);
						if (status >= 0) {
							dismiss();
						}
					}
				});
			}
		});
		show();
	}
	
	
	public void showQuestion(final long quesId) {
		// These reasons come from the report_content string array resource.
		reportString =activity.getResources().getStringArray(R.array.report_content);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				final DialogLoad dialog=new DialogLoad(activity,"举报中...");
				dialog.show();
				Inbox.sendQuesReport(Var.user.uid,reportString[pos], quesId,new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dialog.close();
						Global.msg(msg);
						if (status >= 0) {
							dismiss();
						}
					}
				});
			}
		});
		show();
	}

	public void showQuesAnsw(final long quesId, final long answId) {
		// Answer reports use their own reason list; the flow matches the other report methods.
		reportString =new String[]{"错误回答","乱答题","人身攻击","广告","刷金币","其他"};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				final DialogLoad dialog=new DialogLoad(activity,"举报中...");
				dialog.show();
				Inbox.sendAnswerReport(Var.user.uid,reportString[pos], quesId,answId,new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dialog.close();
						Global.msg(msg);
						if (status >= 0) {
							dismiss();
						}
					}
				});
			}
		});
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// Runs on the first show only. The report methods depend on it to build the list from
			// reportString, while showArr with a list and the city pickers have already set an
			// adapter.
			if(adapter==null){
				adapter = new ArrayAdapter<String>(activity,R.layout.common_item_grade_select_dialog_grade ,R.id.ask_tv_grade_text , reportString);
				listView.setAdapter(adapter);
			}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		super.onCreate(savedInstanceState);
	}

}
