/*
 * Shows a modal text-input dialog and blocks the caller until the user finishes. showBlock shows
 * the dialog, opens the keyboard once the edit field can run posted work, and then runs a nested
 * Looper.loop(). Each button handler and the cancel listener sets res and then throws a
 * RuntimeException, which unwinds out of that loop. showBlock returns true only for OK, and the
 * caller reads the entry with getText afterwards.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.df.global.Sys;
import com.tellarix.xueba.R;

public class DialogTextInput {
	/**
	 * Outcome code: 0 for OK, 1 for the cancel button, 2 for a cancel such as the back key.
	 */
	int res = 0;
	TextView textView1 = null;
	EditText editText1 = null;
	Button buttonCancel = null;
	Button buttonOK = null;
	View.OnClickListener on_buttonCancel_click = new View.OnClickListener() {
		public void onClick(View v) {
			// The exception thrown below never reaches a caller of its own; showBlock catches it
			// to end the nested loop.
			res = 1;
			dialog.dismiss();
			throw new RuntimeException("exit");
		}
	};
	View.OnClickListener on_buttonOK_click = new View.OnClickListener() {
		public void onClick(View v) {
			res = 0;
			dialog.dismiss();
			throw new RuntimeException("exit");
		}
	};

	public Dialog dialog = null;

	public DialogTextInput(Context context, String cont) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_text_input);

		initView();

		// Touching outside the dialog cannot end it, so only the two buttons or a cancel can stop
		// the nested loop.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				res = 2;
				throw new RuntimeException("exit");
			}
		});

		if (cont != null) textView1.setText(cont);
	}

	public void limitNumber() {
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setLine(int line) {
		editText1.setLines(line);
	}

	public boolean showBlock() {

		dialog.show();
		// Posting delays the keyboard request until the shown dialog handles its queued work.
		editText1.post(new Runnable() {
			public void run() {
				Sys.imeOpen();
			}
		});

		// Runs a nested message loop; the button and cancel handlers throw to leave it
		try {
			Looper.loop();
		} catch (RuntimeException re) {
		}

		// Only res 0 counts as confirmed; both cancel paths give false.
		return res == 0;
	}

	public void close() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getText() {
		return editText1.getText().toString();
	}

	public void setText(String text) {
		editText1.setText(text);
	}

	void initView() {
		textView1 = (TextView) dialog.findViewById(R.id.textViewRank);
		editText1 = (EditText) dialog.findViewById(R.id.editText1);
		buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(on_buttonCancel_click);
		buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(on_buttonOK_click);
	}

}
