/*
 * Shows a popup list next to a given anchor view and reports item taps to the caller's listener.
 * The constructor builds the dialog once, wires its views and attaches an optional cancel
 * callback. Each show call then moves the window next to the anchor, installs a fresh adapter and
 * click listener, and displays it. close goes through cancel, so the cancel callback also fires
 * when the caller closes the popup.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

import java.util.List;

public class Dialog_pop_list {
	Context mCont = null;
	public Dialog dialog;
	@XMLid(R.id.listView1)
	ListView listView1 = null;
	ArrayAdapter<String> adapter;

	public Dialog_pop_list(Context cont, final Runnable onCancel) {
		mCont = cont;
		dialog = new Dialog(cont, R.style.dialogNoBack);
		dialog.setContentView(R.layout.dialog_pop_list);
		initView(dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		if (onCancel != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Exceptions from onCancel are caught and passed to Sys.logErr instead of
					// escaping the listener.
					try {
						onCancel.run();
					} catch (Exception e) {
						Sys.logErr(e);
					}
				}
			});
		}
	}

	public void show(View vi, List<?> arr, Sys.OnItemClickListener click) {
		// Any exception here stops the sequence and is dropped, so the popup stays hidden without
		// any report.
		try {
			setLocation(vi);
			// The list items are first turned into display strings by DialogSelect.listObj2Str.
			adapter = new ArrayAdapter<String>(mCont,
					R.layout.item_pop_list, R.id.textViewCont,
					DialogSelect.listObj2Str(arr));
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(click);
			dialog.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Gravity TOP|LEFT makes wl.x and wl.y offsets from the top-left corner, so the popup's corner
	 * sits at the anchor's position shifted 30dp left; if dp2px(30) is 90, an anchor at x 200
	 * gives wl.x 110.
	 */
	void setLocation(View vi) {
		Window win=dialog.getWindow();
		WindowManager.LayoutParams wl=win.getAttributes();
		wl.gravity = Gravity.TOP|Gravity.LEFT;//原点为：左上角
		int[] arrF=new int[2];
		vi.getLocationInWindow(arrF);
		int x=arrF[0];//View相对于左上角的x坐标
		int y=arrF[1];//View相对于左上角的y坐标
		wl.x = x-Sys.dp2px(30);
		wl.y = y;
		win.setAttributes(wl);
	}
	public void show(View vi,String[] arr, Sys.OnItemClickListener click) {
		try {
			setLocation(vi);
			adapter = new ArrayAdapter<String>(mCont,
					R.layout.item_pop_list, R.id.textViewCont, arr);
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(click);
			dialog.show();
		} catch (Exception e) {
		}
	}
	public void close() {
		try {
			// cancel runs the onCancel callback set in the constructor before dismissing.
			dialog.cancel();
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	void initView(Dialog dlg) {
		Sys.initView(this, dlg);
	}
}
