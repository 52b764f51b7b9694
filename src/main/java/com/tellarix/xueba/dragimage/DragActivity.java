/*
 * Shows one image full screen, with quarter-turn rotation and tap to close. onCreate starts a
 * loading animation and reads "PATH": URLs are first downloaded through Ele.downCache, whose
 * callback passes the cached path to initImg, while other values go to initImg directly. initImg
 * stops the animation, decodes the file into bmp and shows it in a TouchImageView. The rotate
 * buttons replace bmp with the result of BitmapUtil.createBitmap under a shared Matrix, and
 * onDestroy recycles whatever bmp then holds. Entry uses a zoom-in animation and leaving uses a
 * zoom-out one.
 */
package com.tellarix.xueba.dragimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.TouchImageView;
import com.tellarix.xueba.R;
import com.alrebex.httpimage.BitmapUtil;

/**
 * 查看大图
 */
public class DragActivity extends Activity{
	private TouchImageView dragImageView;
	private Button left;
	private Button right;
	private ImageView loadingImage=null;
	Bitmap bmp;
	Matrix matrix=new Matrix();
	AnimationDrawable anim=null;
    private Sys.OnClickListener listener=new Sys.OnClickListener() {
		@Override
		public void run(View v) {
			switch (v.getId()) {
			case R.id.left:
				if(bmp!=null){
					matrix.reset();
					matrix.setRotate(-90);
					try{
					 // The returned bitmap replaces bmp, so repeated presses keep rotating the
					 // current image; a null result is reported with the out-of-memory message.
					 bmp=BitmapUtil.createBitmap(bmp, matrix);
					 dragImageView.setImageBitmap(bmp);
					 if(bmp==null)
					   Global.msg("内存不足，显示失败");
					}catch(OutOfMemoryError e){
						Global.msg("内存不足，显示失败");
					}
				}
				break;
			case R.id.right:
				if(bmp!=null){
					matrix.reset();
					matrix.setRotate(90);
					try{
						 bmp=BitmapUtil.createBitmap(bmp, matrix);
						 dragImageView.setImageBitmap(bmp);
						}catch(OutOfMemoryError e){
							Global.msg("内存不足，显示失败");
						}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Tag passed to Ele.downCache when the image is downloaded.
	 */
	public static final String img_menu="big_image";

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			overridePendingTransition(android.R.anim.fade_in, R.anim.zoomout);
			finish();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Pairs with onBackPressed: zoomin plays on entry and zoomout on exit.
		overridePendingTransition(R.anim.zoomin, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_image_activity);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));// 黑色背景替换默认背景
		dragImageView = (TouchImageView) findViewById(R.id.img);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);

		loadingImage = (ImageView) findViewById(R.id.display_loading_image);
		loadingImage.setBackgroundResource(R.drawable.loading_animation);
		anim = (AnimationDrawable) loadingImage.getBackground();
		anim.start();

		String img = getIntent().getStringExtra("PATH");
		// "http:" and "https:" URLs are downloaded into the cache; any other value is read as a
		// local path.
		if (img.contains("http:") || img.contains("https:")) {
			Ele.downCache(img, new IBoolRes() {

				@Override
				public void run(boolean isSuc, String value) {
					if (isSuc) {
						// On success value is the cached file path; on failure it is the message
						// shown before closing.
						initImg(value);
					} else {
						Global.msg(value);
						onBackPressed();
					}
				}
			}, null, img_menu);
		} else {
			initImg(img);
		}

		left.setOnClickListener(listener);
		right.setOnClickListener(listener);
		dragImageView.setOnClickListener(new Sys.OnClickListener() {

			@Override
			public void run(View vi) throws Exception {
				onBackPressed();
			}
		});
	}

	void initImg(String img){
		// A null or empty path returns early without stopping the loading animation, so the
		// spinner keeps running.
		if(img==null || img.length()<1){
			return;
		}
		try{
		  anim.stop();
		  loadingImage.setVisibility(View.GONE);
		  // An OutOfMemoryError while decoding is caught below, shows a message and closes the
		  // viewer.
		  bmp = BitmapUtil.tryGetBitmap(img);
		  if (bmp == null) {
			Global.msg("暂不支持");
			onBackPressed();
		  } else {
			dragImageView.setImageBitmap(bmp);
			// Posted so the check runs after the view has taken the new bitmap, when hasHScrol can
			// report whether the image is wider than the view.
			dragImageView.post(new Runnable() {
				
				@Override
				public void run() {
					if(dragImageView.hasHScrol()){
						// Scrolls to the horizontal middle of a wide image, keeping the top edge.
						dragImageView.setScrollPosition(0.5f, 0);
					}
				}
			});
		  }
		 }catch(OutOfMemoryError e){
			Global.msg("内存不足，显示失败");
			onBackPressed();
		 }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bmp!=null){
			// Any error from recycling is swallowed so that destroying the screen cannot fail.
			try{
				bmp.recycle();
				bmp=null;
				System.gc();
			}catch (Throwable t) {
			}
		}
		
	}

		
}
