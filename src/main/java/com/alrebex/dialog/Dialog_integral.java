/*
 * Shows one download task from a TaskDown: its tips text, first thumbnail and HTML description.
 * Pressing OK starts the task download through Bcoslx and reports either the coin reward or the
 * error. showTask fills the views, replaces the default close-only OK listener and shows the
 * dialog itself, so callers only construct the dialog and call showTask.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.TaskDown;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityIntegral;
import com.tellarix.xueba.R;
import com.jalvero.AdType;
import com.jalvero.Bcoslx;
import com.jalvero.OAPListener;

import org.json.JSONArray;
import org.json.JSONException;

public class Dialog_integral {
	Context act = null;
	@XMLid(R.id.mainView)
	LinearLayout mainView = null;
	@XMLid(R.id.imageViewPic)
	ImageView imageViewPic = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.textViewInfo)
	TextView textViewInfo = null;
	@XMLid(R.id.buttonOK)
	Button buttonOK = null;
	@XMLid(R.id.buttonClose)
	Button buttonClose = null;
	Sys.OnClickListener on_buttonOK_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			close();
		}
	};
	Sys.OnClickListener on_buttonClose_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			close();
		}
	};
	public Dialog dialog;
	public Dialog_integral(Context context) {
		act = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_integral);
		initView(dialog);
	}
	public void showTask(final TaskDown td){
		String img = "";
		try {
			// thumbnail is parsed as a JSON array and only its first element is used; if parsing
			// fails, img stays empty.
			img = new JSONArray(td.thumbnail).getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		textViewName.setText(td.setup_tips);
		Ele.setImage(img, imageViewPic, act, false);
		// description is treated as HTML markup rather than plain text.
		textViewInfo.setText(Html.fromHtml(td.description));
		buttonOK.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				close();
				// The dialog is closed before the download starts; the listener below handles the
				// result.
				Bcoslx.download(act, td.name, AdType.ADLIST, new OAPListener() {
					@Override
					public void aPS(String prize, String data, int status) {
						Global.msg("恭喜你,成功获取" + prize + "的奖励金币");
						// Lists are refreshed only when the dialog was opened from
						// ActivityIntegral; from any other context the reward message is the only
						// effect.
						if (act instanceof ActivityIntegral) {
							ActivityIntegral actI = (ActivityIntegral) act;
							actI.initDownData(true);
							// Deep-task data is reloaded only when lveDeep already holds entries.
							if(actI.lveDeep.size()>0)
								actI.initDeepData();
						}
					}
					@Override
					public void aPF(String msg) {
						Global.msg(msg);
					}
				});
			}
		});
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
	void initView(Dialog vi) {
		Sys.initView(this, vi);
		buttonOK.setOnClickListener(on_buttonOK_click);
		buttonClose.setOnClickListener(on_buttonClose_click);
	}
}
