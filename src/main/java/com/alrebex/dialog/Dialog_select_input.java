/*
 * Lets the user pick a price range, either by tapping a preset row or by typing a minimum and a
 * maximum and pressing OK. Both paths close the dialog and pass the two bounds to the caller's
 * callback. showNum fills the list, wires both handlers and shows the dialog, replacing any
 * handlers from an earlier call on the same instance.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.df.global.Ifunc2;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

import java.util.List;

public class Dialog_select_input {
	Context mCont = null;
	public Dialog dialog;
	@XMLid(R.id.reporter_title)
	RelativeLayout reporter_title = null;
	@XMLid(R.id.textTit)
	TextView textTit = null;
	@XMLid(R.id.question_report_cancel)
	TextView question_report_cancel = null;
	@XMLid(R.id.reporter_listview)
	ListView reporter_listview = null;
	@XMLid(R.id.textViewInfo)
	TextView textViewInfo = null;
	@XMLid(R.id.editText1)
	EditText editText1 = null;
	@XMLid(R.id.editText2)
	EditText editText2 = null;
	@XMLid(R.id.buttonOK)
	Button buttonOK = null;
	ArrayAdapter<String> adapter;

	public Dialog_select_input(Context cont) {
		mCont = cont;
		dialog = new Dialog(cont, R.style.dialog);
		dialog.setContentView(R.layout.dialog_select_input);
		dialog.getWindow().setWindowAnimations(R.style.select_pic_style);
		initView(dialog);
		question_report_cancel.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				close();
			}
		});
	}

	/**
	 * Both setAdapter overloads replace the list contents with plain text rows; showNum uses the
	 * array form.
	 */
	void setAdapter(List<String> arr) {
		adapter = new ArrayAdapter<String>(mCont,
				R.layout.common_item_grade_select_dialog_grade,
				R.id.ask_tv_grade_text, arr);
		reporter_listview.setAdapter(adapter);
	}

	void setAdapter(String[] arr) {
		adapter = new ArrayAdapter<String>(mCont,
				R.layout.common_item_grade_select_dialog_grade,
				R.id.ask_tv_grade_text, arr);
		reporter_listview.setAdapter(adapter);
	}

	/**
	 * isMore adds a seventh, open-ended row. The label, lowers and uppers arrays are parallel and
	 * indexed by list position, and -1 marks a missing bound, so the first row yields (-1, -1)
	 * and, with isMore, the last row yields (200, -1).
	 */
	public void showNum(final Ifunc2<Integer, Integer> res,boolean isMore) {
		// Clears the window animation set in the constructor, so this dialog appears without it.
		dialog.getWindow().setWindowAnimations(0);
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		String[] arr = new String[] { "全部", "0 - 39", "40 - 69",
				"70 - 99", "100 - 149", "150 - 200", "200以上" };
		int[] lowers = new int[] { -1, 0, 40, 70, 100, 150, 200 };
		int[] uppers = new int[] { -1, 39, 69, 99, 149, 200, -1 };
		if (isMore == false) {
			arr = new String[] { "全部", "0 - 39", "40 - 69",
					"70 - 99", "100 - 149", "150 - 200" };
			lowers = new int[] { -1, 0, 40, 70, 100, 150 };
			uppers = new int[] { -1, 39, 69, 99, 149, 200 };
		}
		// Final copies let the anonymous item listener capture whichever arrays the isMore branch
		// chose.
		final int[] lowerBounds = lowers;
		final int[] upperBounds = uppers;
		setAdapter(arr);
		editText2.clearFocus();
		buttonOK.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View view) throws Exception {
				try {
					// Empty or non-numeric text makes parseInt throw, and the catch shows the
					// empty-price message; equal values such as 50 and 50 pass the order check.
					int min=Integer.parseInt(editText1.getText()
					.toString());
					int max=Integer.parseInt(editText2.getText()
					.toString());
					if (min > max) {
						Sys.msg("价格要从小到大");
					} else {
						// The dialog is dismissed first, so it is already closed when res.run
						// executes.
						close();
						res.run(min,max);
					}
				} catch (Exception e) {
					Sys.msg("价格不能为空");
				}
			}
		});
		reporter_listview.setOnItemClickListener(new Sys.OnItemClickListener() {
			@Override
			public void run(AdapterView<?> parent, View vi, int pos, long id) throws Exception {
				close();
				// Tapping row 2, for example, calls res.run(40, 69).
				res.run(lowerBounds[pos], upperBounds[pos]);
			}
		});
		textTit.setText("请选择价格范围:");
		show();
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

	void initView(Dialog dlg) {
		Sys.initView(this, dlg);
	}
}
