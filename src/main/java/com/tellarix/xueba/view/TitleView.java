/*
 * Wraps a shared title bar found in an activity and looks up its child views once. The getters for
 * the arrow, left button, right text and right image make that element visible before returning
 * it, so fetching one is how a screen shows it. getView and getTextView change no visibility.
 */
package com.tellarix.xueba.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.df.global.Sys;
import com.tellarix.xueba.R;

public class TitleView {
	private View view;
	private TextView text,rightText;
	private Button left;
	private ImageView rightImage,arrow;
	Activity act;
	/**
	 * id is a view id inside the activity, not a layout resource.
	 */
	public TitleView(Activity context,int id){
		view = context.findViewById(id);
		text = (TextView)view.findViewById(R.id.common_title_name);
		left = (Button)view.findViewById(R.id.common_title_left_btn);
		rightImage = (ImageView)view.findViewById(R.id.common_title_right_image);
		rightText = (TextView)view.findViewById(R.id.common_title_right_text);
		arrow = (ImageView) view.findViewById(R.id.common_title_arrow);
		act = context;
	}
	
	public ImageView getArrow()
	{
		arrow.setVisibility(View.VISIBLE);
		return arrow;
	}
	
	public View getView(){ return view; }
	
	public TextView getTextView(){
		return text;
	}
	
	public Button getLeftButton(){
		left.setVisibility(View.VISIBLE);
		return left;
	}
	
	/**
	 * Shows the left button as a back button that calls the activity's onBackPressed, and sets the
	 * title to tit.
	 */
	public void showLetButton(String tit)
	{
		left.setVisibility(View.VISIBLE);
		getTextView().setText(tit);
		left.setOnClickListener(new Sys.OnClickListener() {
			
			@Override
			public void run(View v) throws Exception {
				act.onBackPressed();
			}
		});
	}
	
	public TextView getRightText() {
		rightText.setVisibility(View.VISIBLE);
		return rightText;
	}
	
	public ImageView getRightImage()
	{
		rightImage.setVisibility(View.VISIBLE);
		return rightImage;
	}
	
	/**
	 * This goes through getRightText, so setting a name also shows the right text.
	 */
	public void setRightName(String name){
		getRightText().setText(name);
	}
	
	public void setTitleName(String name){
		if(text!=null)text.setText(name);
	}
	
	public void setTitleName(int redId){
		if(text!=null)text.setText(redId);
	}
}
