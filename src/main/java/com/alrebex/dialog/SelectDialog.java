/*
 * Two-choice dialog. A tap on the OK or cancel text calls the matching SelectDialogListener method
 * first and then dismisses the dialog.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tellarix.xueba.R;

public class SelectDialog extends Dialog{

	private TextView okText = null;
	private TextView cancelText = null;
	private SelectDialogListener dialogFace;
	
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		
		public void onClick(View v) {
			// Both branches call dialogFace, so it must not be null when a tap arrives.
			switch (v.getId()) {
			case R.id.dialog_select_cancel:
				dialogFace.OnCancel();
				dismiss();
				break;
			case R.id.dialog_select_ok:
				dialogFace.OnOk();
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public SelectDialog(Context context, int theme,
			SelectDialogListener dialogFace) {
		super(context, theme);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select);
		this.dialogFace = dialogFace;
		okText = (TextView) findViewById(R.id.dialog_select_ok);
		cancelText = (TextView) findViewById(R.id.dialog_select_cancel);
		okText.setOnClickListener(listener);
		cancelText.setOnClickListener(listener);
	}
}
