/*
 * Shows an empty-state panel with an image, a tip line and a login button that stays hidden until
 * requested. Both constructors find the same three children, one under an Activity view id and the
 * other under a given view. setImage picks the drawable from one of the three type constants.
 */
package com.tellarix.xueba.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.xueba.R;

// 通用显示
public class CommonView {
	public static final  int NONETWORK=  0; //无网
	public static final  int NOINFORMATION=  1; //无新信息
	public static final  int NOLOGIN=  2; //无权限
	private View view = null;
	private ImageView showImage = null;
	private TextView textTip = null;
	private Button login= null;
	public CommonView(Activity context, int id) {
		view = context.findViewById(id);
		showImage = (ImageView) view.findViewById(R.id.common_view_image);
		textTip = (TextView) view.findViewById(R.id.common_view_tip);
		login= (Button) view.findViewById(R.id.common_view_login);
		login.setVisibility(View.GONE);}
	public CommonView(View mView) {
		view=mView;
		showImage = (ImageView) view.findViewById(R.id.common_view_image);
		textTip = (TextView) view.findViewById(R.id.common_view_tip);
		login= (Button) view.findViewById(R.id.common_view_login);
		login.setVisibility(View.GONE);}

	public void show() {
		view.setVisibility(View.VISIBLE);}
	public void hide() {
		view.setVisibility(View.GONE);}
	public View getView() {
		return view;}
	/**
	 * Fetching the button also makes it visible, so even a caller that only wants the reference
	 * reveals it.
	 */
	public Button getButton() {
		login.setVisibility(View.VISIBLE);
		return login;}
	public void setTip(String str) {
		textTip.setVisibility(View.VISIBLE);
		textTip.setText(str);}
	public void setTip(int id) {
		textTip.setVisibility(View.VISIBLE);
		textTip.setText(id);}
	/**
	 * For each type, isBoy true selects the _girl drawable and false selects the _boy one. A type
	 * other than the three constants leaves the image as it was.
	 */
	public void setImage(int type,boolean isBoy){
		switch(type)
		{
		case NONETWORK:
			if(isBoy) showImage.setImageResource(R.drawable.no_network_girl);
			else   showImage.setImageResource(R.drawable.no_network_boy);break;
		case NOINFORMATION:
			if(isBoy) showImage.setImageResource(R.drawable.no_infor_girl);
			else   showImage.setImageResource(R.drawable.no_infor_boy);break;
		case NOLOGIN:
			if(isBoy) showImage.setImageResource(R.drawable.no_content_girl);
			else   showImage.setImageResource(R.drawable.no_content_boy);break;}}
	}
