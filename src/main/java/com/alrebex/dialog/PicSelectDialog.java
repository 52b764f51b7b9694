/*
 * Offers two sources for a picture, a local image or the camera, and forwards the choice to the
 * hosting Context. The constructor sets up the layout, the width and the click listeners. onClick
 * casts the Context to PicSelectInterface on each click, so a Context that does not implement it
 * fails with a ClassCastException only when an option is tapped.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellarix.xueba.R;

/**
 * 底部 图片选择框，包括本地图片和拍照
 * 
 * 使用说明： 
 * 		1、Context实现PicSelectInterface接口，实现接口方法
 * 		2、实现OnLocalClick和OnCameraClick方法，分别用于处理本地图片、拍照的点击事件
 * 		3、点击事件中建议关闭picDialog
 */
public class PicSelectDialog extends Dialog implements View.OnClickListener {

	private TextView textLocal = null;
	private TextView textCamera = null;
	private Context context;
	private PicSelectInterface clickInterface;
	private WindowManager.LayoutParams layoutparams;

	public interface PicSelectInterface {
		/**
		 * Local photo
		 */
		void OnLocalClick();

		/**
		 * Camera photo
		 */
		void OnCameraClick();
	}

	public PicSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_picture);

		layoutparams = getWindow().getAttributes();
		// 获取宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// 设置Dialog宽度
		layoutparams.width = width - 20;
		this.getWindow().setAttributes(layoutparams);

		textLocal = (TextView) findViewById(R.id.picture_from_local);
		textCamera = (TextView) findViewById(R.id.picture_from_camera);
		textLocal.setOnClickListener(this);
		textCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		clickInterface = (PicSelectInterface) context;
		switch (v.getId()) {
		case R.id.picture_from_local:
			clickInterface.OnLocalClick();
			break;
		case R.id.picture_from_camera:
			clickInterface.OnCameraClick();
			break;
		}
	}

}
