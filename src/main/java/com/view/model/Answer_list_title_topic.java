/*
 * Builds the header view for a Topic from the answer_list_title_topic layout. The constructor
 * inflates the layout, binds widgets by id in initView, then fills image, time, title, detail
 * text, group name and audio player in that order. The group name comes from the shared
 * Var.allGroup lookup keyed by the topic's group_id; getView returns the inflated root for callers
 * to place in their own layout.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Group;
import com.data.model.Topic;
import com.data.model.WebFile;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.util.DateUtil;

/**话题的标题头*/
public class Answer_list_title_topic {
	View viewAnswer_list_title_topic = null;
	Activity act = null;
	LinearLayout answer_list_title_topic_top = null;
	TextView answer_list_title_topic__content = null;
	RelativeLayout answer_list_title_topic_bottom = null;
	LinearLayout answer_list_title_topic__audio1 = null;
	View viewPlaySound = null;
	TextView answer_list_title_topic__detail = null;
	RelativeLayout extraPanel = null;
	ImageView answer_list_title_topic__image = null;
	TextView answer_list_title_topic__circle = null;
	TextView textView1 = null;
	TextView answer_list_title_topic__time = null;
	
	public Answer_list_title_topic(final Activity acti,final Topic topi) {
		viewAnswer_list_title_topic = LayoutInflater.from(acti).inflate(
				R.layout.answer_list_title_topic, null);
		this.act = acti;
		initView(viewAnswer_list_title_topic);
		
		Ele.setImage(WebFile.getImageTemp(topi.has_attach), answer_list_title_topic__image, acti);
		DateUtil.setTime(answer_list_title_topic__time, topi.add_time);
		// The topic title goes into the __content widget and the topic body into __detail.
		AdapterManager.setTextViewContent(topi.title, answer_list_title_topic__content);
		AdapterManager.setTextViewContent(topi.content, answer_list_title_topic__detail);
		// The cast narrows group_id to an int key for the lookup; when no group is found the
		// circle text is not set and keeps whatever the layout gives it.
		Group g = Var.allGroup.get((int) topi.group_id);
		if (g!=null)
		{
			AdapterManager.setTextViewContent(g.title, answer_list_title_topic__circle);
		} 
		PlaySoundView.initPlay(acti, topi.getAudio(), viewPlaySound);
	}
	/**得到显示的View*/
	public View getView(){
		return viewAnswer_list_title_topic;
	}
	/**
	 * Binds every widget field by id; the constructor fills only the image, time, content, detail,
	 * circle and sound fields, and the rest are only looked up here.
	 */
	void initView(View vi){
		answer_list_title_topic_top = (LinearLayout)vi.findViewById(R.id.answer_list_title_topic_top);
		answer_list_title_topic__content = (TextView)vi.findViewById(R.id.answer_list_title_topic__content);//标题
		answer_list_title_topic_bottom = (RelativeLayout)vi.findViewById(R.id.answer_list_title_topic_bottom);
		answer_list_title_topic__audio1 = (LinearLayout)vi.findViewById(R.id.answer_list_title_topic__audio1);//语音题
		viewPlaySound = vi.findViewById(R.id.viewPlaySound);
		answer_list_title_topic__detail = (TextView)vi.findViewById(R.id.answer_list_title_topic__detail);//题的讲述
		extraPanel = (RelativeLayout)vi.findViewById(R.id.fdjkrjekfdfgdfgdfg);
		answer_list_title_topic__image = (ImageView)vi.findViewById(R.id.answer_list_title_topic__image);//图片
		answer_list_title_topic__circle = (TextView)vi.findViewById(R.id.answer_list_title_topic__circle);//圈子
		textView1 = (TextView)vi.findViewById(R.id.textView1);
		answer_list_title_topic__time = (TextView)vi.findViewById(R.id.answer_list_title_topic__time);//时间
	}
}
