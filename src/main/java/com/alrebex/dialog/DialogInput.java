/*
 * Reusable dialog with a title, two optional info lines and a text field. show uses it as a
 * message with OK, and showEdit as a text prompt. Each call installs the caller's OK listener over
 * the default one, the cancel button only dismisses, and getText reads the field once OK is
 * handled. Views hidden by show or showEdit are never made visible again, so a reused instance
 * keeps them hidden.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.df.global.Sys;
import com.df.global.Sys.OnClickListener;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

//输入对话框
public class DialogInput {
	Context mCont=null;
	public Dialog dialog;
	@XMLid(R.id.editText1)EditText editText1;
	
	@XMLid(R.id.textTit)		TextView textTit=null;
	@XMLid(R.id.textInfo)		TextView textInfo=null;
	@XMLid(R.id.textInfo2)		TextView textInfo2=null;
	@XMLid(R.id.btnCancel)		Button btnCancel=null;
	@XMLid(R.id.btnOk)			public Button btnOk=null;
		
	OnClickListener on_btnCancel_click=new OnClickListener(){
		public void run(View arg0){
			close();
		}
	};

	OnClickListener on_btnOk_click=new OnClickListener(){
		public void run(View arg0){
		}
	};
	
	
	public DialogInput(Context cont) {
		mCont=cont;
		dialog = new Dialog(cont, R.style.dialog);
		dialog.setContentView(R.layout.dialog_input);
		initView(dialog);
	}
	public void show(String tit,String cont,String info2,OnClickListener onOK){
		textTit.getPaint().setFakeBoldText(true);
		textTit.setText(tit);
		// A null cont or info2 hides that line instead of setting its text.
		if(cont==null){textInfo.setVisibility(View.GONE);}
		else{textInfo.setText(cont);}
		if(info2==null){textInfo2.setVisibility(View.GONE);}
		else{textInfo2.setText(info2);}
		
		// Hiding the field makes this a plain message dialog.
		editText1.setVisibility(View.GONE);
		// Exceptions from setting the listener or showing are swallowed, so a failed show returns
		// silently.
		try{
			btnOk.setOnClickListener(onOK);
			dialog.show();
		}catch (Exception e){}		
	}
	public void showEdit(String tit,OnClickListener onOK){
		textTit.getPaint().setFakeBoldText(true);
		textTit.setText(tit);
		textInfo.setVisibility(View.GONE);
		textInfo2.setVisibility(View.GONE);		
		try{
			btnOk.setOnClickListener(onOK);
			dialog.show();
			// Posted so the keyboard request runs after show, from the field's queue.
			editText1.post(new Runnable(){public void run(){Sys.imeOpen();}});
		}catch (Exception e){}		
	}
	

	public void limitNumber(){
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public void setLine(int cnt){
		editText1.setLines(cnt);
	}
	
	public String getText(){
		return editText1.getText().toString();
	}
	
	public void setText(String cont){
		editText1.setText(cont);
	}
	
	public void close(){
		try{
			dialog.dismiss();
		}catch (Exception e){}
	}
	
	void initView(Dialog vw) {
		Sys.initView(this, vw);
		
		btnCancel.setOnClickListener(on_btnCancel_click);
		// show and showEdit replace this listener with the caller's onOK.
		btnOk.setOnClickListener(on_btnOk_click);
	}
}
