/*
 * Composes a question from text, an optional photo or voice recording, a grade, a course and a
 * coin offer, and posts it with Ques.add. Unsent text is kept as a draft under the
 * "questioncontent" preference when leaving, restored on the next visit and cleared after a
 * successful post. Grade and course come from stored preferences or from a selection dialog. The
 * title text "选择科目" marks that no subject was chosen, and commit checks for it. The user's coin
 * balance is refreshed in the background, checked before posting and lowered locally after a
 * successful post.
 */
package com.alrebex.activity.question;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Ques;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.AnswerView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.activity.user.AboutActivity;
import com.alrebex.database.GradeCourse;
import com.alrebex.database.QuestionDialog;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.util.Preference;

public class AskQuesActivity extends Activity {
	private AnswerView answerView = null;
	// 顶部标题部分
	private TitleView titleView = null;
	// 选择年级
	private QuestionDialog chooseDialog = null;
	// 内容编辑
	private EditText contentEdit = null;
	// 课程编号
	private String courseKey = "-1";
	private String gradeKey = "-1";
	// 金币显示
	private TextView integralText = null;
	// 本次问题花费积分
	private int currentIntegral = 0;

	@Override
	public void onBackPressed() {
		// The current text is stored as a draft before the screen closes; commit clears it after a
		// successful post.
		Preference.saveStringPreferences(this, "questioncontent", contentEdit
				.getText().toString());
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		PlaySoundView.stopInstance();
		this.finish();
	}

	// 按钮点击监听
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
			case R.id.common_title_name:
				showDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, and the views are built before
		// the superclass onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ask_question_activity);
		initTitleView();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		contentEdit = (EditText) findViewById(R.id.ask_question_content);
		answerView = new AnswerView(this, R.id.ask_question_message);
		answerView.showIntegral(gradeKey);
		answerView.hideEditSend();
		answerView.showSendBtn();
		answerView.getSend().setOnClickListener(listener);
		integralText = (TextView) findViewById(R.id.ask_question_horizon_offer);
		integralText.setText(String.valueOf(Var.user.integral));
		// A saved draft is restored with the cursor placed at its end.
		String content = Preference.getStringPreferences(this,
				"questioncontent", "");
		if (content.length() > 0) {
			contentEdit.setText(content);
			contentEdit.setSelection(content.length());
		}
		// Fetches the user's own info; on success the stored user is replaced and the shown
		// balance updated, and on failure the local balance stays.
		UserInfo.getInfo(Var.user.uid, Var.user.uid, new IDataModRes<UserInfo>() {

			@Override
			public void run(UserInfo data, String msg, int status) {
				if (status >= 0 && data != null) {
					Var.writeUser(data);
					if (integralText != null) {
						integralText.setText(String
								.valueOf(Var.user.integral));
					}
				}
			}
		});
	}

	// 初始化标题
	private void initTitleView() {
		titleView = new TitleView(this, R.id.title_ask_question);
		titleView.getLeftButton().setOnClickListener(listener);
		// Missing preferences default to "0"; a stored value that is not a number makes
		// Integer.parseInt throw.
		String course = Preference.getStringPreferences(this,
				QuestionPreference.ONE_KEY_COURSE_ID, "0");
		String grade = Preference.getStringPreferences(this,
				QuestionPreference.ONE_KEY_GRADE_ID, "0");
		String courseName = GradeCourse.getCourseName(Integer.parseInt(course));
		String gradeName = GradeCourse.getGradeName(Integer.parseInt(grade));
		// The stored pair is used only when both ids are positive, otherwise the title shows the
		// placeholder that commit rejects.
		if (Integer.parseInt(course) > 0 && Integer.parseInt(grade) > 0) {
			titleView.getTextView().setText(gradeName + courseName);
			courseKey = course;
			gradeKey = grade;
		} else {
			titleView.getTextView().setText("选择科目");
		}
		titleView.getArrow();
		titleView.getTextView().setOnClickListener(listener);
	}

	void startAnimation(int id) {
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), id);
		titleView.getArrow().startAnimation(animation);
	}

	/**
	 * 弹出选择年级的对话框
	 */
	void showDialog() {
		// The grade list is only offered once the "getgradesucess" flag is true; otherwise a
		// network error toast is shown.
		if (!Preference.getBoolPreferences(this, "getgradesucess", false)) {
			// 防止出现没有数据的情况
			showToast("网络异常");
		} else {
			startAnimation(R.anim.rotate_up);
			chooseDialog = new QuestionDialog(this, R.style.dialog_subject);
			chooseDialog.from = 2;
			Window win = chooseDialog.getWindow();
			WindowManager.LayoutParams parm = win.getAttributes();
			parm.gravity = android.view.Gravity.TOP;
			// The dialog is anchored at the top, its y offset set to the title view's bottom edge
			// so it opens just below the title.
			parm.y = titleView.getView().getBottom();// 设置y坐标
			win.setAttributes(parm);
			chooseDialog.show();
			chooseDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// The arrow rotates up when the dialog opens and back down on cancel
							// or selection.
							startAnimation(R.anim.rotate_down);
						}
					});
			chooseDialog.mCouseList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							chooseDialog.courseAdapter.setSelect(arg2);
							chooseDialog.coursePos = arg2;
							chooseDialog.courseAdapter
									.notifyDataSetInvalidated();
							chooseDialog.dismiss();
							startAnimation(R.anim.rotate_down);
							// Only after both a course and a grade are set are the keys read, the
							// coin offer updated for the grade and the title rewritten.
							if (chooseDialog.coursePos == -1) {
								showToast(getResources().getString(
										R.string.select_course));
							} else if (chooseDialog.gradePos == -1) {
								showToast(getResources().getString(
										R.string.select_grade));
							} else {
								chooseDialog.dismiss();
								courseKey = chooseDialog.getCourseKey();
								gradeKey = chooseDialog.getGradeKey();
								// 更新选择年级 改变视图
								String courseName = GradeCourse
										.getCourseName(Integer
												.parseInt(courseKey));
								String gradeName = GradeCourse.getGradeName(Integer
										.parseInt(gradeKey));
								answerView.selIntegral(gradeKey);
								titleView.getTextView().setText(
										gradeName + courseName);
							}
						}
					});
		}
	}

	void commit() {
		// A user id of 0 counts as not logged in.
		if (String.valueOf(Var.user.uid).equals("0")) {
			showToast("请登录");
			return;
		}
		// 有图片或语音时没有文字描述则填入默认内容
		if (answerView.getPhoth().length() > 1
				&& contentEdit.getText().length() == 0) {
			contentEdit.setText("求学霸帮我解决一道难题，谢谢");
		}
		if (answerView.getVoice().length() > 1
				&& contentEdit.getText().length() == 0)
			contentEdit.setText("求学霸帮我解决一道难题，谢谢");
		// A post needs at least text, a photo or a voice recording.
		if (answerView.getPhoth().length() < 1
				&& answerView.getVoice().length() < 1
				&& contentEdit.getText().length() == 0) {
			showToast(getResources().getString(R.string.edit_not_empty));
			return;
		}
		if (titleView.getTextView().getText().equals("选择科目")) {
			showToast(getResources().getString(R.string.select_grade_course));
			return;
		}
		currentIntegral = answerView.getIntegral();
		// With a balance of 5 and an offer of 10, 5 - 10 < 0 stops the post; when the dialog
		// returns true, this screen closes and the gold page opens.
		if (Var.user.integral - currentIntegral < 0) {
			if(Sys.dialogOkCancel(this, getResources().getString(R.string.tip_integral), "您的金币数不足，快去看看怎么获取金币吧")){
				onBackPressed();
				AboutActivity.createAboutGold(this);
			}
			return;
		}
		// 上传
		final DialogLoad upLoad = new DialogLoad(this, getResources()
				.getString(R.string.on_uploading));
		upLoad.show();
		// The question body is sent empty, and the typed text is sent as the title.
		String content= "";
		String title = contentEdit.getText().toString();

		Ques.add(Var.user.uid, title, content, gradeKey, courseKey,
				String.valueOf(currentIntegral), answerView.getVoice(),
				answerView.getPhoth(), new IDataRes(){

					@Override
					public void run(String data, String msg, int status) {
						upLoad.close();
		                // On failure the message is shown and the inputs, draft and balance stay
		                // as they were.
		                if(status<0) {
		                	Global.msg("发布失败!\r\n"+msg);
		                	return;
		                }
		                answerView.setEditString("");
		                answerView.rerecord();
		                answerView.clearFile();
		                // The posted text is no draft any more: the next visit starts empty.
		                Preference.saveStringPreferences(AskQuesActivity.this, "questioncontent", "");
		                // The offer is deducted locally and saved, then the balance label is
		                // refreshed.
		                Var.user.integral-=currentIntegral;
	    		        Var.writeUser();
	                    if (integralText != null) {
	            			integralText.setText(String
	            					.valueOf(Var.user.integral));
	            		}
		                Global.msg(getResources().getString(R.string.send_sucess));
			            finish();
					}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to answerView first, which handles the photo and voice inputs.
		answerView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
