/*
 * Feedback dialog: the user's text is sent together with the current user's id and name. Empty
 * input gets a prompt, and any other text closes the dialog before the request goes out. On
 * success the local error log file is deleted.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.model.Feedback;
import com.data.model.IDataRes;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.R;

import java.io.File;

public class FeedbackDialog extends Dialog {
	public TextView textName;
	public EditText editContent;
	public Button buttonOK;
	public Button buttonCancel;

	public FeedbackDialog(Context context) {
		super(context);
		setContentView(R.layout.send_message);
		
		// The user id and name are captured when the dialog is built, so later changes to Var.user
		// are not sent.
		final String my_uid=Var.user.uid + "";
		final String name=Var.user.user_name + "";
		
		setTitle("意见反馈");
		textName = (TextView) findViewById(R.id.textViewTime);
		editContent = (EditText) findViewById(R.id.editViewContent);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		// The cancel action is bound to the buttonQQ view of the shared send_message layout.
		buttonCancel = (Button) findViewById(R.id.buttonQQ);
		textName.setText("");

		buttonCancel.setOnClickListener(new Sys.OnClickListener() {
			public void run(View v) {
				dismiss();
			}
		});
		
		buttonOK.setOnClickListener(new Sys.OnClickListener() {
			public void run(View v) {
				String c = editContent.getText().toString();
				if (c.length() == 0) {
					Global.msg("请输入内容!");
				} else {
					// The dialog closes before the reply arrives, so on failure the typed text is
					// gone and only the message is shown.
					dismiss();
					Feedback.add(my_uid, name, c, new IDataRes() {
						public void run(String data, String msg, int status) {
							if (status < 0)
								Global.msg(msg);
							else{
								// 删除错误日志
								File file =new File(Global.errLogName());  
								// The delete happens only after the server has accepted the
								// feedback.
								file.delete();
							}
						}
					});
				}
			}
		});
	}

}
