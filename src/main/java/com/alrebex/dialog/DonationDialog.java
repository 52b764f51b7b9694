/*
 * Bottom dialog that lets the user give a fixed number of points to a question and shows the
 * user's current balance. onCreate binds six amount buttons to one listener, which maps the tapped
 * button's id to an amount and calls donation. The target question comes from the static field
 * question, which must be set before a button is tapped. A successful request adds the amount to
 * that question's donation count and closes the dialog.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.IDataRes;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.xueba.R;

public class DonationDialog extends Dialog {
	/**
	 * Button ids in order of amount: index i donates (i + 1) * 2, so the last one gives 12.
	 */
	private int[] donationId = { R.id.donation_two, R.id.donation_four,
			R.id.donation_six, R.id.donation_eight, R.id.donation_ten,
			R.id.donation_twlve };
	private TextView donationText;
	View donation;
	ImageView close;

	public DonationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	Context context;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == donationId[0]) {
				donation(question, 2);
			} else if (v.getId() == donationId[1]) {
				donation(question, 4);
			} else if (v.getId() == donationId[2]) {
				donation(question, 6);
			} else if (v.getId() == donationId[3]) {
				donation(question, 8);
			} else if (v.getId() == donationId[4]) {
				donation(question, 10);
			} else if (v.getId() == donationId[5]) {
				donation(question, 12);
			}
		}
	};
	/**
	 * Static, so it is shared by every instance and keeps its value from one dialog to the next.
	 */
	public static Ques question = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.dialog_donation);
		// Pinned to the bottom of the screen at full width, with the height of its content.
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.getWindow().setWindowAnimations(R.style.select_pic_style);
		donationText = (TextView) this.findViewById(R.id.donation_integer);
		donationText.setText(String.format(
				context.getResources().getString(R.string.my_integer),
				Var.user.integral));
		close = (ImageView) this.findViewById(R.id.donation_close);
		for (int i = 0; i < donationId.length; i++) {
			donation = this.findViewById(donationId[i]);
			donation.setOnClickListener(listener);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DonationDialog.this.dismiss();
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * 捐赠方法
	 */
	void donation(final Ques ques, final int integral) {
		final DialogLoad dialog = new DialogLoad(context, "捐赠中.....");
		dialog.show();
		Ques.donation(ques.question_id + "", integral + "",
				new IDataRes() {
					@Override
					public void run(String data, String msg, int status) {
						dialog.close();
						Global.msg(msg);
						// On failure the dialog stays open; the server message is shown either
						// way.
						if (status >= 0) {
							ques.donation += integral;
							DonationDialog.this.dismiss();
						}
					}
				});
	}
}
