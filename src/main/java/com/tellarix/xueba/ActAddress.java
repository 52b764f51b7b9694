/*
 * Edits the user's address. initView binds the annotated fields and shows the region of Var.user,
 * then fetches the stored UserAddress and fills the form. The province button opens a three-level
 * picker whose ids go into userAddr. OK runs checkView, copies the text fields into userAddr and
 * sends them with UserAddress.set under a loading dialog.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.db.DbFieldStr;
import com.data.db.DbNotnull;
import com.data.model.Addr;
import com.data.model.Ele;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.UserAddress;
import com.df.global.Ifunc3;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.DialogSelect;

public class ActAddress extends SysActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_address);
	}

	@XMLid(R.id.titleView)
	View titleView	= null;
	@XMLid(R.id.textViewTitle)
	TextView		textViewTitle	= null;
	@XMLid(R.id.editTextName)
	@DbFieldStr("姓名")
	@DbNotnull
	EditText		editTextName	= null;
	@XMLid(R.id.textView1)
	TextView		textView1	= null;
	@XMLid(R.id.buttonProvince)
	Button			buttonProvince	= null;
	@XMLid(R.id.editTextAddr)
	@DbFieldStr("地址")
	@DbNotnull
	EditText		editTextAddr	= null;
	@XMLid(R.id.editTextCode)
	@DbFieldStr("邮编")
	@DbNotnull
	EditText		editTextCode	= null;
	@XMLid(R.id.editTextPhone)
	@DbFieldStr("电话")
	@DbNotnull
	EditText		editTextPhone	= null;
	@XMLid(R.id.buttonOK)
	Button			buttonOK	= null;
	/**
	 * Receives the picker ids and form text and is what gets sent. The whole object is replaced by
	 * the fetched copy when the request in initView succeeds.
	 */
	UserAddress		userAddr	= new UserAddress();
	Sys.OnClickListener on_buttonProvince_click	= new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			new DialogSelect( ActAddress.this, false).showCity3(new Ifunc3<Addr.Province, Addr.City, Addr.District>(){
				public void run(Addr.Province res, Addr.City res2, Addr.District res3){
					// The button shows the joined province, city and district names, while only
					// their ids are stored.
					buttonProvince.setText(res.p_name + res2.c_name + res3.d_name);
					userAddr.province_id	= res.p_id;
					userAddr.city_id		= res2.c_id;
					userAddr.district_id	= res3.d_id;
				}
			});
		}
	};
	Sys.OnClickListener			on_buttonOK_click	= new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			// A true result from checkView stops the submit.
			if(checkView()==true)	return;
			viewGet(userAddr);
			final DialogLoad dl	= new DialogLoad(ActAddress.this, "修改中...");
			dl.show();
			UserAddress.set(userAddr, new IDataRes() {
				@Override
				public void run(String data, String msg, int status) {
					dl.close();
					Sys.msg(msg);
					// The reply message is shown either way; only a non-negative status closes the
					// screen.
					if (status>=0)		finish();
				}
			});
		}
	};
	
	/**
	 * The region text is rebuilt from the three ids, not read from a stored string.
	 */
	void viewSet(UserAddress ua){
		editTextName.setText(ua.real_name);
		editTextAddr.setText(ua.addr);
		editTextPhone.setText(ua.mobile);
		editTextCode.setText(ua.code);
		buttonProvince.setText(UserAddress.getAddStr(ua.province_id, ua.city_id, ua.district_id));
	}
	
	/**
	 * Copies only the text fields; the region ids come from the picker callback alone.
	 */
	void viewGet(UserAddress ua){
		ua.real_name	= editTextName.getText().toString();
		ua.addr	= editTextAddr.getText().toString();
		ua.mobile	= editTextPhone.getText().toString();
		ua.code	= editTextCode.getText().toString();
	}

	@Override
	protected void initView() {
		// The @XMLid fields start as null and are used right after this call, so it must come
		// first.
		Sys.initView(this, this);
		buttonProvince.setOnClickListener(on_buttonProvince_click);
		buttonOK.setOnClickListener(on_buttonOK_click);
		
		Ele.setBack(this, titleView);
		
		// Shows the logged-in user's region at once, before the fetched address arrives.
		buttonProvince.setText( UserAddress.getAddStr(Var.user.province_id, Var.user.city_id, Var.user.district_id));
		UserAddress.get(new IDataModRes<UserAddress>() {
			@Override
			public void run(UserAddress data, String msg, int status) {
				// On failure the form keeps its empty fields and the initial region text.
				if (status<0)	Sys.msg(msg);
				else {
					userAddr	= data;
					viewSet(data);
				}
			}
		});

	}

}
