/*
 * Collects a thank-you message and an optional gift for an answer, then sends both to the server.
 * The listener fields are built during field initialization, before the constructor body calls
 * initView, which attaches them and resets the gift label. show must run before OK is pressed,
 * because the OK handler reads the mAnsw that show sets. On success the answer is marked as
 * thanked and onThank runs.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.model.Answ;
import com.data.model.IDataRes;
import com.data.model.UserGoods;
import com.df.global.Ifunc1;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityShop;
import com.tellarix.xueba.R;

public class Dialog_thanks {
	Context mCont = null;
	public Dialog dialog;
	@XMLid(R.id.textViewRank)
	TextView textViewRank = null;
	@XMLid(R.id.editText1)
	EditText editText1 = null;
	@XMLid(R.id.textViewSelectGift)
	Button textViewSelectGift = null;
	@XMLid(R.id.btnCancel)
	Button buttonCancel = null;
	@XMLid(R.id.btnOk)
	Button buttonOK = null;
	Sys.OnClickListener on_buttonCancel_click=new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			close();
		}
	};
	UserGoods mSelGoods;
	/**
	 * With a gift already chosen, the button offers remove or replace. Replace clears the gift and
	 * reruns this same handler, which now finds mSelGoods null and opens the shop to pick a new
	 * one.
	 */
	Sys.OnClickListener on_textViewSelectGift_click=new Sys.OnClickListener() {
		@Override
		public void run(final View vi) {
			if(mSelGoods!=null){
				final DialogSelect ds=new DialogSelect(mCont);
				ds.showArr("选择操作:", new String[]{"删除礼物","更换礼物"}, new Sys.OnItemClickListener() {
					@Override
					public void run(AdapterView<?> parent, View view, int position, long id) throws Exception {
						ds.dismiss();
						if(position==0){
							clearGift();
						}else{
							clearGift();
							on_textViewSelectGift_click.run(vi);
						}
					}
				});
			}else{
				ActivityShop.create(mCont, new Ifunc1<UserGoods>() {
					@Override
					public void run(UserGoods res) {
						textViewSelectGift.setText(res.name);
						mSelGoods=res;
					}
				});	
			}
		}
	};
	public Runnable onThank;
	Answ mAnsw;
	Sys.OnClickListener on_buttonOK_click=new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			// An empty entry falls back to the hint text passed to show, and having no gift is
			// sent as the id "0".
			String cont=editText1.getText().toString();
			if(cont.length()==0){
				cont=editText1.getHint().toString();
			}
			String userGoods="0";
			if(mSelGoods!=null){
				userGoods=mSelGoods.id;
			}
			final DialogLoad dl=new DialogLoad(mCont, "感谢中...");
			dl.show();
			Answ.thinksAnsw(mAnsw.uid,mAnsw,userGoods,cont, new IDataRes() {
				@Override
				public void run(String data, String msg, int status) {
					dl.close();
					// A negative status leaves the dialog open for another try; the server message
					// is shown either way.
					if(status>=0){
						mAnsw.is_thank=1;
						if(onThank!=null){
							onThank.run();
						}
						close();
					}
					Sys.msg(msg);
				}
			});
		}
	};
	
	public Dialog_thanks(Context cont) {
		mCont = cont;
		dialog = new Dialog(cont, R.style.dialog);
		dialog.setContentView(R.layout.dialog_thanks);
		initView(dialog);
	}
	public void show(Answ answ, String default_msg) {
		try {
			textViewRank.setText("请输入感谢话语");
			editText1.setHint(default_msg);
			mAnsw=answ;
			dialog.show();
		} catch (Exception e) {
		}
	}
	public void close() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
	void initView(Dialog dlg) {
		Sys.initView(this, dlg);
		
		buttonCancel.setOnClickListener(on_buttonCancel_click);
		buttonOK.setOnClickListener(on_buttonOK_click);
		textViewSelectGift.setOnClickListener(on_textViewSelectGift_click);
		clearGift();
	}
	/**
	 * Resets to the no-gift state, used both when the dialog is created and when a gift is
	 * removed.
	 */
	void clearGift(){
		mSelGoods=null;
		textViewSelectGift.setText("+送礼物");
	}
}
