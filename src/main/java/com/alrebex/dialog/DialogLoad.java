/*
 * Shows a modal loading indicator with a frame animation and an optional message. The public
 * isClosed flag tracks its state: show clears it, and close or a cancel sets it. init builds the
 * dialog and finds its views, so the animation exists before show starts it.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.xueba.R;

public class DialogLoad{
	public boolean isClosed=false;
	public Dialog dialog;
	
	ImageView loadImage=null;
	AnimationDrawable anim=null;
	TextView textView1=null;
	
	public DialogLoad(Context cont) {
		init(cont,"加载中...");
	}
	
	public DialogLoad(Context cont,String str) {
		init(cont,str);
	}
	
	void init(Context cont,String str){
		dialog = new Dialog(cont, R.style.dialog);
		dialog.setContentView(R.layout.dialog_load);
		initView();
		// With a null message the layout's own text stays.
		if(str!=null)textView1.setText(str);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				isClosed=true;
			}
		});
	}
	
	public void show(){
		try{
			if(dialog!=null){
				dialog.show();
				if(anim!=null)anim.start();
			}
			isClosed=false;
		}catch (Exception e){e.printStackTrace();}	
	}
	
	public void close() {
		try{
			if(dialog!=null){
				if(anim!=null)anim.stop();
				dialog.dismiss();
			}
		}catch (Exception e){}	
		// Set even when dismiss throws, so callers see the dialog as closed.
		isClosed=true;
	}
	
	void initView(){
		loadImage=(ImageView)dialog.findViewById(R.id.load_image);
		loadImage.setBackgroundResource(R.drawable.loading_animation);
	    // The cast needs loading_animation to yield an AnimationDrawable; any other drawable
	    // throws ClassCastException.
	    anim = (AnimationDrawable)loadImage.getBackground();
	    textView1=(TextView)dialog.findViewById(R.id.textViewRank);
	}
}
