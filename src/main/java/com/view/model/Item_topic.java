/*
 * Binds a topic's fields into a row layout and wires the row's buttons, either as a recycled cell
 * of a ListViewEx or as a single standalone view. The annotated fields are looked up from the
 * inflated layout by Sys.initView, and the holder is kept in the row's tag so recycled rows skip
 * that lookup. showContext does all the filling and listener setup and is shared by the list path
 * and the standalone constructor. The list path passes the list and row index so a vote result can
 * redraw that row; the standalone path passes null and updates its own label.
 */
package com.view.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.IDataRes;
import com.data.model.Topic;
import com.data.model.WebFile;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.DateUtil;

public class Item_topic {
	@XMLid(R.id.imageIcon)
	ImageView imageIcon=null;
	@XMLid(R.id.textName)
	TextView textName=null;
	@XMLid(R.id.textAge)
	TextView textAge=null;			
	@XMLid(R.id.textViewTime)
	TextView textViewTime=null;			
	@XMLid(R.id.viewPlaySound)
	View viewPlaySound=null;		
	@XMLid(R.id.textDetail)
	TextView textDetail=null;			
	@XMLid(R.id.imageItem)
	ImageView imageItem=null;			
	@XMLid(R.id.btnAgree)
	LinearLayout btnAgree=null;		
	@XMLid(R.id.textAgree)
	TextView textAgree=null;				
	@XMLid(R.id.btnShared)
	LinearLayout btnShared=null;			
	@XMLid(R.id.btnMore)
	LinearLayout btnMore=null;				
	@XMLid(R.id.textCount)
	TextView textCount=null;		//评论数
	View viewItem_topic=null;

	
	/**
	 * Fills every bound view from the topic and replaces the click handlers on each call, so a
	 * recycled row never keeps listeners that capture a previous topic or index.
	 */
	static void showContext(final Item_topic	holder,final Topic topic,final Context context,final ListViewEx<Topic> listView,
			final int index) {
		DateUtil.setTime(holder.textViewTime, topic.update_time);
		holder.textCount.setText(topic.answer_count);
		AdapterManager.setAge(topic.verified,Global.getAge(topic.birthday), topic.sex,
				holder.textAge,holder.imageIcon);
		AdapterManager.setTextViewContent(topic.content, holder.textDetail);
		PlaySoundView.initPlay((Activity)context,topic.getAudio(), holder.viewPlaySound);
		Ele.setAvatar(topic.avatar_file, holder.imageIcon,"max");
		Ele.setImage(WebFile.getImageTemp(topic.has_attach), holder.imageItem, context);		
		holder.textName.setText(topic.user_name);
		// The count is turned into a String with the empty-string concatenation.
		holder.textAgree.setText(topic.agree_count+"");
		
		
		Global.setOnTouchClick(holder.btnMore, new Sys.OnClickListener() {
			@Override
			public void run(View view) throws Exception {	
				// The dialog is given only the topic; question is cleared so the dialog sees no
				// question.
				ShareDialog dialog=new ShareDialog((Activity)context, context, R.style.dialog);
				dialog.topic=topic;		
				dialog.question=null;
				dialog.show();
			}
		});
		
		Global.setOnTouchClick(holder.btnAgree, new Sys.OnClickListener() {
			@Override
			public void run(View view) throws Exception {
				// The load dialog is shown before the request and closed first in the callback,
				// whatever the status.
				final DialogLoad dl=new DialogLoad(context);
				dl.show();
				Topic.thank(topic.tid, new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dl.close();
						// Any non-negative status counts as success and increments the local count
						// by one; a negative status only shows the returned message and leaves the
						// count unchanged.
						if(status>=0){
							topic.agree_count++;
						}else{
							Sys.msg(msg);	
						}
						// In a list the row is redrawn through update(index), which calls
						// showContext again with the new count; the standalone view has no list,
						// so its label is set directly.
						if(listView!=null){
							listView.update(index);
						}else{
							holder.textAgree.setText(topic.agree_count+"");
						}
					}
				});
								
			}
		});
		
		Global.setOnTouchClick(holder.btnShared, new Sys.OnClickListener() {
			@Override
			public void run(View view) throws Exception {
				
			}
		});
		Global.setOnTouchClick(holder.imageIcon, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {										
				ActivityPeople.create(context,topic.published_uid);
			}
		});
	}
	
	
	/**
	 * Returns the row factory: a null view means a new row is inflated and its holder stored in
	 * the tag; a non-null view is reused with the holder read back from the tag.
	 */
	public static ListViewEx.IListViewItem<Topic> showItem(final Context context) {
		ListViewEx.IListViewItem<Topic> rule = new ListViewEx.IListViewItem<Topic>() {
			public View run(ListViewEx<Topic> listView, View view, int index) {                                                              
				if (view == null) {
					view = Sys.createView(R.layout.item_topic);					
					view.setTag(new Item_topic(view));
				}				
				Item_topic holder = (Item_topic) view.getTag();
				Topic topic=listView.get(index);			
				showContext(holder,topic, context,listView,index);				
				return view;
			}
		};
		return rule;
	}
	/**
	 * Builds a list over the given ListView using showItem, with a tap opening the answer screen
	 * for that row's topic and its tid.
	 */
	public static ListViewEx<Topic> newListViewEx(final Context context,ListView listView) {
		final ListViewEx<Topic> lve = new ListViewEx<Topic>(context, listView,showItem(context));		
		lve.onItemClick=new ListViewEx.IListItem() {
			@Override
			public void run(int index, View view) throws Exception {
				Item_topic tag = (Item_topic)view.getTag();
				Topic topic = lve.get(index);
				ActivityTopicAnswer.create(context, topic,topic.tid);
			}
		};
		lve.onItemLongClick=new ListViewEx.IListItemBool() {			
			@Override
			public boolean run(int index, View view) throws Exception {
				Item_topic tag = (Item_topic)view.getTag();
				Topic topic = lve.get(index);
				return false;
			}
		};
				
		return lve;
	}
	
	
	/**
	 * Creates a standalone topic view outside any list; index 0 is passed only to fill the
	 * parameter, because a null list sends vote updates straight to the label.
	 */
	public Item_topic(Context cont,Topic tp){
		viewItem_topic=Sys.createView(R.layout.item_topic);
		initView(viewItem_topic);
		showContext(this, tp,cont, null,0);
	}	
	public Item_topic(View vi){
		Sys.initView(this, vi);	
	}
	
	
	public View getView(){
		return viewItem_topic;
	}
	
	
	/**
	 * Binds the fields and lifts the line limit on the detail text so the full content is shown in
	 * the standalone view.
	 */
	void initView(View vi){
		Sys.initView(this, vi);	
		textDetail.setMaxLines(9999999);
	}
	
	
}
