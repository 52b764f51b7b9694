/*
 * Shows a two-option popup at a chosen vertical offset from the top of the window. The tapped
 * option is recorded in res before the single listener is notified.
 */
package com.alrebex.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.df.global.Sys;
import com.tellarix.xueba.R;

public class DialogDel extends Dialog implements android.view.View.OnClickListener{

	/**
	 * 1 means the left option, -1 the right one, and 0 any other view; the listener reads this
	 * after dismissal.
	 */
	public int res;
	public TextView rightTextView,leftTextView;
	public String text="退出";
	Sys.OnClickListener clickLinten;
	public DialogDel(Context context,String lText) {
		super(context,R.style.loading_dialog);
		text=lText;
	}
	
	public void setOnClick(Sys.OnClickListener listener){
		clickLinten=listener;
	}
	
	/**
	 * With TOP gravity, y is a pixel offset from the window's top edge. Touching outside cancels
	 * the dialog.
	 */
	public void showDialog(int y){
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.gravity=Gravity.TOP;
		params.y=y;
		this .getWindow().setAttributes(params);
		this .setCanceledOnTouchOutside( true );
		show();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        
        leftTextView=(TextView)findViewById(R.id.dialog_delete_left);
        leftTextView.setText(text);
        rightTextView=(TextView)findViewById(R.id.dialog_delete_right);
        rightTextView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        // A cancel also notifies the listener but leaves res at its previous value. The listener
        // is called without a null check, so setOnClick must be called before any click or cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				clickLinten.onClick(leftTextView);
			}
        });
    }
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_delete_left:
			res=1;
			break;
		case R.id.dialog_delete_right:
			res=-1;
			break;
		default:
			res=0;
			break;
		}
		this.dismiss();
		// The listener always receives leftTextView, whichever option was tapped, so it must tell
		// the choices apart by res.
		clickLinten.onClick(leftTextView);
	}

}
