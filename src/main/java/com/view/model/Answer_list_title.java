/*
 * Builds a header view for one GAnswer from the answer_list_title_topic layout. The constructor
 * inflates the layout, looks up the five widgets in initView, then fills content, time, info text,
 * image and audio player; getView returns the inflated root.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.GAnswer;
import com.data.model.WebFile;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.util.DateUtil;

public class Answer_list_title {
	View viewAnswer_list_title = null;
	Activity act = null;
	View viewPlaySound = null;
	TextView answer_list_title_topic__content = null;
	ImageView answer_list_title_topic__image = null;
	TextView answer_list_title_topic__circle = null;
	TextView answer_list_title_topic__time = null;
	
	public Answer_list_title(final Activity acti,final GAnswer answ) {
		viewAnswer_list_title = LayoutInflater.from(acti).inflate(
				R.layout.answer_list_title_topic, null);
		this.act = acti;
		initView(viewAnswer_list_title);
		AdapterManager.setTextViewContent(answ.answer_content, answer_list_title_topic__content);
		DateUtil.setTime(answer_list_title_topic__time, answ.add_time);
		// The circle field shows the answer's info text here, not a group name.
		answer_list_title_topic__circle.setText(answ.info);
		Ele.setImage(WebFile.getImageTemp(answ.has_attach), answer_list_title_topic__image, acti);
		PlaySoundView.initPlay(acti, answ.getAudio(), viewPlaySound);
	}
	/**得到显示的View*/
	public View getView(){
		return viewAnswer_list_title;
	}
	/**
	 * Must run before any field is used; findViewById returns null for an id absent from the
	 * layout, and the constructor's setters would then throw a NullPointerException.
	 */
	void initView(View vi){
		viewPlaySound = vi.findViewById(R.id.viewPlaySound);	
		
		answer_list_title_topic__content = (TextView)vi.findViewById(R.id.answer_list_title_topic__content);

		answer_list_title_topic__image = (ImageView)vi.findViewById(R.id.answer_list_title_topic__image);
		
		answer_list_title_topic__circle = (TextView)vi.findViewById(R.id.answer_list_title_topic__circle);

		answer_list_title_topic__time = (TextView)vi.findViewById(R.id.answer_list_title_topic__time);		

	}
}
