/*
 * Collects a tutor request in a full-screen dialog and sends it with TeacherDetail.find_teacher.
 * The request holds student name, grade, subject, phone, description, location, tutoring mode,
 * teacher type and a price range. The constructor inflates the layout and calls initView, which
 * binds the XMLid-annotated fields through Sys.initView before wiring the buttons. The mode,
 * teacher-type and price pickers only store their choice in mode, id_sort, price1 and price2 and
 * relabel their button. The OK handler reads that state together with the text fields when it
 * submits.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.db.DbFieldStr;
import com.data.db.DbNotnull;
import com.data.db.DbRegex;
import com.data.model.IDataRes;
import com.data.model.TeacherDetail;
import com.df.global.Ifunc2;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class Dialog_find_teacher {
	/**
	 * A value of -1 in price1 or price2 means no bound on that side. Both stay -1 until the price
	 * picker returns, so a request sent without using it carries "-1" for each.
	 */
	int price1 = -1;
	int price2 = -1;
	/**
	 * Index into the mode list picked in on_buttonMode_click. Starting at 0 keeps the location row
	 * hidden when initView runs procMyEdit.
	 */
	int mode = 0;
	int id_sort = 0;
	/**
	 * Sent as the first argument of find_teacher; callers may set it before OK is pressed.
	 */
	public String tid = "0";
	Context mCont = null;
	@DbFieldStr("学生姓名")@DbNotnull @XMLid(R.id.editTextName) EditText editTextName = null;
	@XMLid(R.id.titleView) View titleView = null;
	@XMLid(R.id.textViewTitle) TextView textViewTitle = null;
	@DbFieldStr("年级")@DbNotnull @XMLid(R.id.editTextGrade) EditText editTextGrade = null;
	@DbFieldStr("科目")@DbNotnull @XMLid(R.id.editTextSubject) EditText editTextSubject = null;
	@XMLid(R.id.buttonMode) Button buttonMode = null;
	@XMLid(R.id.viewMyLoca) View viewMyLoca;
	/**
	 * The pattern accepts exactly eleven digits, the first of which is 1.
	 */
	@DbFieldStr("手机号") @DbNotnull @DbRegex("^1\\d{10}$") @XMLid(R.id.editTextPhone) EditText editTextPhone = null;
	@DbFieldStr("描述")@DbNotnull @XMLid(R.id.editTextIntro) EditText editTextIntro = null;
	@XMLid(R.id.buttonPrice) Button buttonPrice = null;
	@XMLid(R.id.buttonOK) Button buttonOK = null;
	@XMLid(R.id.buttonTeachMode) Button buttonTeachMode = null;
	@XMLid(R.id.editTextLoca) EditText editTextLoca = null;
	Sys.OnClickListener on_buttonMode_click = new Sys.OnClickListener() {
		
		@Override
		public void run(View vi) {
			final DialogSelect ds = new DialogSelect(mCont);
			final String[] modes = {"网络家教","上门家教"};
			ds.showArr("选择指导模式:", modes, new Sys.OnItemClickListener() {
				
				
				@Override
				public void run(AdapterView<?> parent, View view, int position, long id)
						throws Exception {
					// procMyEdit has to run after mode changes so the location row follows the new
					// choice.
					mode = position;
					procMyEdit();
					ds.dismiss();
					buttonMode.setText(modes[position]);
				}
			});
		}
	};
	Sys.OnClickListener on_buttonTeachMode_click = new Sys.OnClickListener() {
		
		@Override
		public void run(View vi) {
			final DialogSelect ds = new DialogSelect(mCont);
			final String[] modes = {"专业教师","大学生"};
			ds.showArr("选择老师类型:", modes, new Sys.OnItemClickListener() {
				
				
				@Override
				public void run(AdapterView<?> parent, View view, int position, long id)
						throws Exception {
					id_sort = position;
					ds.dismiss();
					buttonTeachMode.setText(modes[position]);
				}
			});
		}
	};
	Sys.OnClickListener on_buttonPrice_click = new Sys.OnClickListener() {
		
		@Override
		public void run(View vi) {
			Dialog_select_input ds = new Dialog_select_input(mCont);
			ds.showNum(new Ifunc2<Integer, Integer>() {

				@Override
				public void run(Integer res, Integer res2) {
					price1 = res;
					price2 = res2;
					// The label follows the bounds: 100 and -1 gives "100以上", -1 and -1 gives the
					// all-prices label, and any other pair such as 50 and 200 gives "50 - 200".
					if(res>=0&&res2<0)
						buttonPrice.setText(res+"以上");
					else if(res<0&&res2<0)
						buttonPrice.setText("全部价格");
					else
						buttonPrice.setText(res+" - "+res2);
				}
			}, false);
		}
	};
	Sys.OnClickListener on_buttonOK_click = new Sys.OnClickListener() {
		
		@Override
		public void run(View vi) {
			// A true result from Sys.checkView returns here, before the dialog closes or any
			// request is sent.
			if(Sys.checkView(Dialog_find_teacher.this))return;
			// The dialog is dismissed before the request, so only the callback below can still
			// report to the user.
			close();
			TeacherDetail.find_teacher(tid, editTextGrade.getText().toString(), editTextSubject.getText().toString(), mode, editTextPhone.getText().toString(), editTextIntro.getText().toString(), price1+"", price2+"", id_sort, editTextLoca.getText().toString(), editTextName.getText().toString(), new IDataRes() {
				
				@Override
				public void run(String data, String msg, int status) {
					// Only a negative status shows a message; success is silent.
					if(status < 0)
						Sys.msg(msg);
				}
			});
		}
	};
	public Dialog dialog;
	public Dialog_find_teacher(Context context) {
		mCont = context;
		dialog = new Dialog(context,R.style.dialogFull);
		dialog.setContentView(R.layout.dialog_find_teacher);
		initView(dialog);
	}
	public void show() {
		try {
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
	void initView(Dialog vi) {
		// Must come first, because the fields used below stay null until Sys.initView fills them
		// from the layout.
		Sys.initView(this, vi);
		buttonMode.setOnClickListener(on_buttonMode_click);
		buttonPrice.setOnClickListener(on_buttonPrice_click);
		buttonOK.setOnClickListener(on_buttonOK_click);
		buttonTeachMode.setOnClickListener(on_buttonTeachMode_click);
		titleView.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener() {
			
			@Override
			public void run(View arg0) {
				close();
			}
		});
		// Prefills the grade from the current user, then procMyEdit sets the location row for the
		// starting mode.
		editTextGrade.setText(Var.user.grade);
		procMyEdit();
	}
	void procMyEdit(){
		if(mode==0)//若为网络家教则隐藏我的位置
			viewMyLoca.setVisibility(View.GONE);
		else
			viewMyLoca.setVisibility(View.VISIBLE);
	}
}
