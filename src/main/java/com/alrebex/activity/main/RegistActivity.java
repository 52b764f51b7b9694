/*
 * Registration screen: it checks the name, password and email locally, then calls UserInfo.regist.
 * The click listener locks the form with resetRegistView before the request, and resetUnRegistView
 * unlocks it if the request fails. On success the user is saved and RESULT_OK is returned, which
 * makes LoginActivity finish too. The profile editor then opens with COM_REGIST set, and this
 * screen closes.
 */
package com.alrebex.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.IDataModRes;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.activity.user.ActUserEdit;
import com.alrebex.util.StrUtil;

public class RegistActivity extends Activity{
	private LinearLayout tipLinear = null;//空验证的提示layout
	private TextView errorText = null;//空验证的提示msg
	private EditText userNameEdit = null;//用户名的输入框
	private Button clearNameBtn = null;//清空用户名
	private EditText passwordEdit = null;//密码的输入框
	private Button clearPasswordBtn = null;//清空密码
	private EditText emailEdit = null;//email的输入框
	private Button clearEmailBtn = null;//清空email
	private Button showPasswordBtn = null;//显示密码
	private RelativeLayout registRelative = null;//注册button layout
	private TextView registText = null;//注册的文字
	private ImageView registImage = null;//注册的图片
	
	//输入框监听
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Each clear button shows only while its own field has focus; focusing the email field
		// also hides any validation tip.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.regist_username:
					if (!hasFocus) {
						clearNameBtn.setVisibility(View.INVISIBLE);
					} else {
						clearNameBtn.setVisibility(View.VISIBLE);
					}
					break;
	
				case R.id.regist_password:
					if (!hasFocus) {
						clearPasswordBtn.setVisibility(View.INVISIBLE);
					} else {
						clearPasswordBtn.setVisibility(View.VISIBLE);
					}
					break;
	
				case R.id.regist_email:
					if (!hasFocus) {
						clearEmailBtn.setVisibility(View.INVISIBLE);
					} else {
						clearEmailBtn.setVisibility(View.VISIBLE);
						tipLinear.setVisibility(View.INVISIBLE);
					}
	
					break;
			}
		}
	};
	
	// 所有的点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		// Dispatches on view id. Only the submit case contacts the server; the other cases change
		// fields locally.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_title_left_btn:// 返回
					onBackPressed();
					break;
	
				case R.id.regist_clear_username:// 清空姓名
					userNameEdit.setText("");
					break;
	
				case R.id.regist_clear_password:// 清空密码
					passwordEdit.setText("");
					break;
	
				case R.id.show_password:// 密码显示
					// Only the exact input type TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as
					// shown: it switches back to masked text and labels the button 显示. Any other
					// type becomes visible, labelled 隐藏.
					if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						showPasswordBtn.setText("显示");
					} else {
						passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						showPasswordBtn.setText("隐藏");
					}
					break;
	
				case R.id.regist_clear_email:// 清空Email
					emailEdit.setText("");
					break;
	
				case R.id.regist_relative: {
					//验证
					String name = userNameEdit.getText().toString();
					// The checks run in order (name, password, email) and stop at the first
					// failure with its message. The name needs at least 2 characters and the
					// password at least 6: "ab" passes, but a 5-character password fails. The
					// email must pass StrUtil.isEmail.
					if (name.equals("") || name.length() < 2) {
						tipLinear.setVisibility(View.VISIBLE);
						errorText.setText("帐号至少2个字符");
						return;
					}
					String password = passwordEdit.getText().toString();
					if (password.equals("") || password.length() < 6) {
						tipLinear.setVisibility(View.VISIBLE);
						errorText.setText("密码至少6个字符");
						return;
					}
					String email = emailEdit.getText().toString();
					if (!StrUtil.isEmail(email)) {
						tipLinear.setVisibility(View.VISIBLE);
						errorText.setText("邮箱格式不正确");
						return;
					}
					//注册
					resetRegistView();
					// The raw field text is sent with nothing trimmed, so the lengths checked
					// above are the lengths the server gets.
					UserInfo.regist(userNameEdit.getText().toString(), passwordEdit.getText().toString(), emailEdit.getText().toString(), 
					new IDataModRes<UserInfo>() {
						@Override
						public void run(UserInfo data, String msg, int status) {
							// A negative status is a failure: the server message is shown and the
							// form unlocked for another try.
							if (status < 0) {
								Global.msg(msg);
								resetUnRegistView();
							}
							else {
								// The new user is saved and XinGe is registered for it, as after a
								// login.
								Var.user = data;
								Var.writeUser();
								HomeActivity.regXinGe(RegistActivity.this);
								Intent intent = new Intent();
								// LoginActivity receives this RESULT_OK under REGIST and finishes
								// as well.
								setResult(RESULT_OK, intent);
								
								Intent init = new Intent(RegistActivity.this, ActUserEdit.class);
								init.putExtra("COM_REGIST", true);
								startActivity(init);
								overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
								finish();
							}
						}		
					});
					break;
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation replaces the default exit transition.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉显示的窗口标题
		setContentView(R.layout.register_activity);
		initView();
		
		//监听
		clearNameBtn.setOnClickListener(listener);
		showPasswordBtn.setOnClickListener(listener);
		clearPasswordBtn.setOnClickListener(listener);
		clearEmailBtn.setOnClickListener(listener);
		registRelative.setOnClickListener(listener);
		userNameEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setOnFocusChangeListener(focusListener);
		emailEdit.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Finds every view once and wires the title's back button. onCreate attaches the other
	 * listeners after this returns, because they use these fields.
	 */
	private void initView() {
		// 标题
		TitleView titleView = new TitleView(this, R.id.common_title_regist);
		titleView.setTitleName("用户注册");
		titleView.getLeftButton().setOnClickListener(listener);
		tipLinear = (LinearLayout) findViewById(R.id.regist_normal_tip);
		errorText = (TextView) findViewById(R.id.error_text);
		userNameEdit = (EditText) findViewById(R.id.regist_username);
		clearNameBtn = (Button) findViewById(R.id.regist_clear_username);
		passwordEdit = (EditText) findViewById(R.id.regist_password);
		clearPasswordBtn = (Button) findViewById(R.id.regist_clear_password);
		emailEdit = (EditText) findViewById(R.id.regist_email);
		clearEmailBtn = (Button) findViewById(R.id.regist_clear_email);
		showPasswordBtn = (Button) findViewById(R.id.show_password);
		registRelative = (RelativeLayout) findViewById(R.id.regist_relative);
		registText = (TextView) findViewById(R.id.regist_text);
		registImage = (ImageView) findViewById(R.id.regist_loading);
		
		// The tip stays hidden until a validation check fails.
		tipLinear.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Unlocks the form after a failed registration. The clear buttons stay hidden until the next
	 * focus change; the name's, disabled by resetRegistView, works again.
	 */
	private void resetUnRegistView() {
		clearNameBtn.setEnabled(true);
		userNameEdit.setEnabled(true);// 可以输入
		passwordEdit.setEnabled(true);// 可以输入
		emailEdit.setEnabled(true);// 可以输入
		registRelative.setEnabled(true);// 可以点击
		registText.setText("注册");
		registImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Locks every input and the button while registration is pending. The name clear button is
	 * also disabled, until resetUnRegistView enables it again.
	 */
	private void resetRegistView() {
		clearNameBtn.setVisibility(View.INVISIBLE);// 隐藏按钮
		clearNameBtn.setEnabled(false);
		clearNameBtn.clearFocus();
		userNameEdit.setEnabled(false);// 不能输入
		userNameEdit.clearFocus();
		passwordEdit.setEnabled(false);// 不能输入
		passwordEdit.clearFocus();
		emailEdit.setEnabled(false);// 不能输入
		emailEdit.clearFocus();
		registRelative.setFocusable(true);
		registRelative.setEnabled(false);// 不能点击
		registText.setText("注册中...");
		registImage.setVisibility(View.VISIBLE);
		tipLinear.setVisibility(View.INVISIBLE);// 隐藏Tip
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
