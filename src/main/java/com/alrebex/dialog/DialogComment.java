/*
 * Shows a rating-and-comment dialog and blocks the caller until it closes. It does this by running
 * a nested Looper.loop, which the button and cancel listeners end by throwing a RuntimeException.
 * The res field records which way the dialog closed, and showBlock turns it into its boolean
 * result; getText and getRank read the input afterwards.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

//评论
public class DialogComment {
	/**
	 * Set to 0 by the OK button, 1 by the cancel button and 2 by a cancel of the dialog itself;
	 * showBlock returns true only for 0.
	 */
	int res=0;
	public Dialog dialog;
	
	@XMLid(R.id.textViewRank)
	TextView textViewRank=null;
	@XMLid(R.id.ratingBar1)
	RatingBar ratingBar1=null;
	@XMLid(R.id.editText1)
	EditText editText1=null;
	@XMLid(R.id.buttonCancel)
	Button buttonCancel=null;
	@XMLid(R.id.buttonOK)
	Button buttonOK=null;
		
	View.OnClickListener on_buttonCancel_click=new View.OnClickListener(){
		// The thrown exception unwinds out of the Looper.loop in showBlock, which catches it and
		// returns.
		public void onClick(View arg0){res=1;;dialog.dismiss();throw new RuntimeException("exit");
		}
	};

	

	View.OnClickListener on_buttonOK_click=new View.OnClickListener(){
		public void onClick(View arg0){
			res=0;
			dialog.dismiss();
			throw new RuntimeException("exit");
		}
	};
	
	
	public DialogComment(Context cont) {
		dialog = new Dialog(cont, R.style.dialog);
		dialog.setContentView(R.layout.dialog_comment);
		initView();
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				res=2;
				// No dismiss here, because a cancelled Dialog is already dismissed.
				throw new RuntimeException("exit");
			}
		});
	}

	public void limitNumber(){
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public boolean showBlock() {
		dialog.show();
		// Posting runs the keyboard request from the message queue after show, once editText1 is
		// attached.
		editText1.post(new Runnable() {
			public void run() {
				Sys.imeOpen();
			}
		});

		// Must run on a thread that has a Looper, normally the UI thread. The loop keeps
		// dispatching events until a listener throws, and catching RuntimeException is what ends
		// it here.
		try{Looper.loop();}catch(RuntimeException e){}
		return res==0;
	}
	
	public void close(){
		try{
			dialog.dismiss();
		}catch (Exception e){e.printStackTrace();}
	}
	
	public String getText(){
		return editText1.getText().toString();
	}
	
	public float getRank(){
		return ratingBar1.getRating();
	}
	
	public void setText(String cont){
		editText1.setText(cont);
	}
	
	void initView() {
		// buttonCancel and buttonOK start null, so Sys.initView must assign them before the
		// listeners are attached.
		Sys.initView(this, dialog);
		
		buttonCancel.setOnClickListener(on_buttonCancel_click);
		buttonOK.setOnClickListener(on_buttonOK_click);
	}
}
