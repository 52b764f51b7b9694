/*
 * Lets a signed-in user post a topic with text and an optional photo or voice clip to the group
 * held in the static groupId. onCreate builds the title bar, text field and AnswerView, then wires
 * the AnswerView send button to commit. commit checks the login and the content, shows a loading
 * dialog and calls Topic.add with a callback that closes the dialog and either reports the error
 * or resets the AnswerView and closes the screen. Activity results are passed on to AnswerView.
 */
package com.alrebex.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.data.model.IDataRes;
import com.data.model.Topic;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.AnswerView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.dialog.DialogLoad;

public class AskTopicActivity extends Activity {
	/**
	 * Static, so every instance shares it; whatever value it holds when commit runs is sent as the
	 * group, converted to a decimal string.
	 */
	public static int groupId = 0;
	private EditText mEdit = null;
	private AnswerView mAnswerView = null;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_title_left_btn:
				onBackPressed();
				break;
			case R.id.answer_send:
				commit();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		PlaySoundView.stopInstance();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ask_topic_activity);
		initView();
		// Attached only after initView, because initView is where mAnswerView is created.
		mAnswerView.getSend().setOnClickListener(listener);
	}

	public void initView() {
		TitleView titleView = new TitleView(this, R.id.title_ask);
		titleView.setTitleName("发帖");
		titleView.getLeftButton().setOnClickListener(listener);
		mEdit = (EditText) this.findViewById(R.id.ask_tipic_content);
		mAnswerView = new AnswerView(this, R.id.answer_message_layout);
		// The AnswerView's own text box is hidden and only its send button is shown, so mEdit is
		// the only text source.
		mAnswerView.hideEditSend();
		mAnswerView.showSendBtn();
		mEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAnswerView.hideViewVoice();
				mAnswerView.hideBottom();
			}
		});
	}

	void commit() {
		// A uid of 0, turned into the string "0", is treated as not logged in, and nothing is
		// sent.
		if(
				new StringBuilder(String.valueOf(Var.user.uid)).toString()
				.equals("0")){
			Toast.makeText(this, "请登录", Toast.LENGTH_LONG).show();
		}else{
		// Posting is refused only when the text is empty and there is no photo, so either one
		// alone is enough; whitespace-only text still counts as text.
		if (mEdit.getText().toString().equals("")
				&& mAnswerView.getPhoth().length() < 1) {
			Toast.makeText(this,
					getResources().getString(R.string.edit_not_empty),
					Toast.LENGTH_LONG).show();
		} else {
			final DialogLoad upLoad = new DialogLoad(this, getResources()
					.getString(R.string.on_uploading));
			upLoad.show(); 
			IDataRes res = new IDataRes() {
				@Override
				public void run(String data, String msg, int status) {
					// The dialog is closed before the status is checked, so it goes away on
					// failure and on success.
					upLoad.close();
					if (status < 0) {
						Global.msg("发布失败!\r\n" + msg);
					} else {
						// On success the recording and attached files are reset before the screen
						// finishes.
						mAnswerView.rerecord();
						mAnswerView.clearFile();
						Global.msg(getResources().getString(R.string.send_sucess));
						finish();
					}
				}
			};
			String content = mEdit.getText().toString();
			
			Topic.add("", content, new StringBuilder(String.valueOf(groupId)).toString(), 
					mAnswerView.getVoice(), mAnswerView.getPhoth(), res);
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super so AnswerView sees every result.
		mAnswerView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
