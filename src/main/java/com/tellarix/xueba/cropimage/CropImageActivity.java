/*
 * Lets the user crop an image file named in the intent extras and hands the saved result back to
 * the caller. onCreate inflates the layout and calls init, which wires all four buttons and then
 * calls loadBitmap to decode the file into mBitmap and show it in the CropImageView. mBitmap is
 * shared state: the rotate buttons do nothing while it is null, and onDestroy recycles it.
 * Confirming saves the view's cropped image and returns its new path under "PATH"; cancelling
 * returns with no path.
 */
package com.tellarix.xueba.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.df.global.Global;
import com.tellarix.xueba.GlobalApplication;
import com.tellarix.xueba.R;
import com.alrebex.base.CommonUtil;
import com.alrebex.httpimage.BitmapUtil;

import java.io.File;

public class CropImageActivity extends Activity implements View.OnClickListener{
	private CropImageView mImageView;
	private Button mSave;
	private Button mCancel;
	private Button rotateLeft;
	private Button rotateRight;
	private Bitmap mBitmap;
	private String mPath = "";
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);
		init();
	}
   // Recycled only when the screen goes: the exit animation still draws it, and a screen left and
   // come back to still rotates it.
   @Override
   protected void onDestroy() {
    super.onDestroy();
    if(mBitmap!=null){
    	mBitmap.recycle();
    	mBitmap=null;
    	System.gc();
    }
   }
	private void init() {
		// Depending on the "BOOL" extra, this is either a file name inside the download image
		// directory or a full file path (see loadBitmap).
		mPath = getIntent().getStringExtra("PATH");
		mImageView = (CropImageView) findViewById(R.id.crop_image);
		mSave = (Button) findViewById(R.id.okBtn);
		mCancel = (Button) findViewById(R.id.cancelBtn);
		rotateLeft = (Button) findViewById(R.id.rotateLeft);
		rotateRight = (Button) findViewById(R.id.rotateRight);
		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);
		loadBitmap();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okBtn:
				String newFileName="";
				try {
					// Any failure while cropping or saving lands in the catch below, so the result
					// is set and the screen closed only after a successful save.
					newFileName = CommonUtil.saveToLocal(mImageView.getCroppedImage());
					Intent data = new Intent();
					data.putExtra("PATH", newFileName);
					setResult(RESULT_OK, data);
					// Returns through onBackPressed once the cropped image has been saved.
					onBackPressed();
				}catch (Throwable e) {
					Global.msg( "裁剪失败!");
					GlobalApplication.logErr(e);
				}
				break;
			case R.id.cancelBtn:
				// Cancel also reports RESULT_OK, so a caller can tell it apart from a save only by
				// the missing "PATH" extra.
				setResult(RESULT_OK, new Intent());
				onBackPressed();
				break;
			case R.id.rotateLeft:
				if(mBitmap!=null)
					mImageView.rotateImage(270);
				break;
			case R.id.rotateRight:
				if(mBitmap!=null)
					mImageView.rotateImage(90);
				break;
			default:
				break;
		}
	}
	
	private void loadBitmap() {
		File f;
		// When "BOOL" is true, mPath is resolved against the image download directory under the
		// app data directory, which is created here if it is missing.
		if(getIntent().getBooleanExtra("BOOL", false)){
			File dir = new File(Global.getDataDir()+CommonUtil.downPathImageDir);
			if(!dir.exists())
				dir.mkdirs();
			f=new File(dir,mPath);
		}else{
			f=new File(mPath);
		}
		mBitmap = BitmapUtil.tryGetBitmap(f.getAbsolutePath(), -1, 1048576);
		// A file that is missing or cannot be decoded shows a toast and closes the screen before
		// anything is drawn.
		if (mBitmap == null) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			mImageView.setImageBitmap(mBitmap);
		}
	}
}
