/*
 * Private-message dialog from sendUid to recvUid. An empty message gets a prompt. Otherwise the
 * dialog closes and Inbox.send delivers the text, and only a failure shows a message.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.model.IDataRes;
import com.data.model.Inbox;
import com.df.global.Global;
import com.tellarix.xueba.R;

public class SendMsgDialog extends Dialog {
	public TextView textName;
	public EditText editContent;
	public Button buttonOK;
	public Button buttonCancel;

	public SendMsgDialog(Context context, final String sendUid, final String recvUid) {
		super(context);
		// This must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_message);

		textName = (TextView) findViewById(R.id.textViewTime);
		editContent = (EditText) findViewById(R.id.editViewContent);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		// The cancel action is bound to the buttonQQ view of the shared send_message layout.
		buttonCancel = (Button) findViewById(R.id.buttonQQ);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String c = editContent.getText().toString();
				if (c.length() == 0) {
					Global.msg("请输入私信内容!");
				} else {
					// The dialog closes before the request finishes, so a failed send loses the
					// typed text; success gives no notice.
					dismiss();
					Inbox.send(sendUid, recvUid, c, new IDataRes() {
						public void run(String data, String msg, int status) {
							if (status < 0)
								Global.msg(msg);
						}
					});
				}
			}
		});
	}

}
