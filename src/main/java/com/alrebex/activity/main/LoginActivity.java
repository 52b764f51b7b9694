/*
 * Login screen offering account-and-password login or QQ login, both ending in login(), which
 * saves the user, resets shared state and closes the screen. The click listener validates input,
 * locks the form with setLoginView and calls UserInfo.login; on failure resetUnLoginView unlocks
 * it. The QQ path shows a loading dialog, reads the QQ profile and passes it to qqLogin, which can
 * retry with a name the user edits. Registration runs RegistActivity for a result, and a
 * successful registration there also finishes this screen.
 */
package com.alrebex.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Loca;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.QQ;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.GlobalApplication;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.activity.user.ActUserEdit;
import com.alrebex.base.CommonUtil;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity {
	private LinearLayout tipLinear = null;//空验证的提示layout
	private RelativeLayout loginRelative = null;//登录button的layout
	private TextView errorText = null;// 空验证的提示msg 
	private EditText accountEdit = null;// 帐号
	private EditText passwordEdit = null;//密码
	private Button clearAccountBtn = null;//清空帐号
	private Button clearPasswordBtn = null;//清空密码
	private ImageView loginImage = null;//登录时的加载图
	private TextView loginText = null;//登录
	private TitleView titleView = null;
	private View buttonQQ = null;

	// 输入框监听
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Each clear button is visible only while its own field has focus.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.login_account:
					if (!hasFocus) {
						clearAccountBtn.setVisibility(View.INVISIBLE);
					} else {
						clearAccountBtn.setVisibility(View.VISIBLE);
					}
					break;
	
				case R.id.login_account_password:
					if (!hasFocus) {
						clearPasswordBtn.setVisibility(View.INVISIBLE);
					} else {
						clearPasswordBtn.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	// 所有的点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_title_left_btn:
					onBackPressed();
					break;
				case R.id.common_title_right_text:
					Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
					// With REGIST, onActivityResult finishes this screen once RegistActivity
					// reports RESULT_OK.
					startActivityForResult(intent, REGIST);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
					break;

				case R.id.clear_account:// 清空帐号
					accountEdit.setText("");
					clearAccountBtn.setVisibility(View.VISIBLE);
					break;

				case R.id.account_clear_password:// 清空密码
					passwordEdit.setText("");
					clearPasswordBtn.setVisibility(View.VISIBLE);
					break;
					
				// The checks run in order: network, empty account, empty password. The first
				// failure shows its message and returns before the form is locked, so the user can
				// edit and tap again.
				case R.id.account_login:// 登录
					//网络判断
					if (!Ele.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "请检查网络是否连接",
								Toast.LENGTH_LONG).show();
						return;
					}
					//帐号是否空
					if (accountEdit.getText().toString().equals("")) {
						tipLinear.setVisibility(View.VISIBLE);
						errorText.setText("账号不能为空");
						return;
					}
					//密码是否空
					if (passwordEdit.getText().toString().equals("")) {
						tipLinear.setVisibility(View.VISIBLE);
						errorText.setText("密码不能为空");
						return;
					}
					setLoginView();
					
					// Without a known location the position is sent as "0","0"; otherwise x is the
					// longitude and y the latitude, as strings.
					String x = "0";
					String y = "0";
					if (Loca.myPos != null) {
						x = Loca.myPos.getLongitude() + "";
						y = Loca.myPos.getLatitude() + "";
					}
					
					UserInfo.login(accountEdit.getText().toString(),
							passwordEdit.getText().toString(), x , y, new IDataModRes<UserInfo>() {
								@Override
								public void run(UserInfo data, String msg, int status) {
									// A negative status is a failure: the server message is shown
									// and the form unlocked for another attempt. Any other status
									// goes on to login.
									if (status < 0) {
										Global.msg(msg);
										resetUnLoginView();
									}
									else				
										login(data, msg);				
								}
							});
					
					break;
			}
		}
	};
	
	private static final int REGIST = 100;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation replaces the default exit transition.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from RegistActivity closes this screen; a cancelled registration returns
		// here with the form intact.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REGIST:
					finish();
					break;
	
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉显示的窗口标题
		setContentView(R.layout.login_activity);
		initView();
		
		//监听
		clearAccountBtn.setOnClickListener(listener);
		clearPasswordBtn.setOnClickListener(listener);
		titleView.getLeftButton().setOnClickListener(listener);
		titleView.getRightText().setOnClickListener(listener);
		loginRelative.setOnClickListener(listener);
		// 帐号,密码设置焦点监听
		accountEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Looks up every view once. onCreate calls this before attaching listeners, because they use
	 * these fields. The tip and the loading image start hidden.
	 */
	private void initView() {
		// 标题
		titleView = new TitleView(this, R.id.common_title_login);
		titleView.getRightText().setText("注册");
		titleView.setTitleName("登录");
		tipLinear = (LinearLayout) findViewById(R.id.login_account_tip);
		loginRelative = (RelativeLayout) findViewById(R.id.account_login);
		errorText = (TextView) findViewById(R.id.account_error_text);
		accountEdit = (EditText) findViewById(R.id.login_account);
		passwordEdit = (EditText) findViewById(R.id.login_account_password);
		clearAccountBtn = (Button) findViewById(R.id.clear_account);
		clearPasswordBtn = (Button) findViewById(R.id.account_clear_password);
		loginText = (TextView) findViewById(R.id.account_login_text);
		loginImage = (ImageView) findViewById(R.id.account_loading);
		buttonQQ = findViewById(R.id.buttonQQ);
		
		buttonQQ.setOnClickListener(onQQ);
		
		tipLinear.setVisibility(View.INVISIBLE);
		loginImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * QQ sign-in. After QQ.login completes, a loading dialog covers the profile fetch inside
	 * Global.run, and dialog changes are posted back through Global.runOnUi. If the user closes
	 * the dialog, the isClosed checks make each later step give up.
	 */
	View.OnClickListener onQQ = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			QQ.login(LoginActivity.this, new QQ.OnLoginComplete() {
				@Override
				protected void doComplete() {
					final DialogLoad dl = new DialogLoad(LoginActivity.this, "登录中...");
					dl.show();

					Global.run(new Runnable() {
						@Override
						public void run() {
							try {
								final JSONObject obj = QQ.getInfo();
								if (obj == null) {
									if (!dl.isClosed)
										Global.runOnUi(new Runnable() {
											@Override
											public void run() {
												dl.close();
											}
										});
									return;
								}

								// The keys nickname, gender and figureurl_qq_2 become the name,
								// the gender and the avatar URL. A missing key throws
								// JSONException, and the catch below closes the dialog.
								if (!dl.isClosed)
									qqLogin(dl, obj.getString("nickname"), obj.getString("gender"), obj.getString("figureurl_qq_2"));

							} catch (JSONException e) {
								e.printStackTrace();
								if (!dl.isClosed)
									Global.runOnUi(new Runnable() {
										@Override
										public void run() {
											dl.close();
										}
									});
							}
						}
					});
				}
			});
		}
	};

	/**
	 * Logs in through UserInfo.qq_login with QQ.openid, the name and the gender, and is called
	 * again with a new name when the server rejects the name. On such a retry the callback below
	 * has already closed the dialog, so it is shown again here.
	 */
	void qqLogin(final DialogLoad dl, final String name, final String gender, final String img) {
		if (dl.isClosed) {
			Global.runOnUi(new Runnable() {
				@Override
				public void run() {
					dl.show();
				}
			});
		}

		String x = "0";
		String y = "0";
		if (Loca.myPos != null) {
			x = Loca.myPos.getLongitude() + "";
			y = Loca.myPos.getLatitude() + "";
		}
		UserInfo.qq_login(name, gender, QQ.openid, x, y, new IDataModRes<UserInfo>() {
			@Override
			public void run(final UserInfo data, final String msg, final int status) {
				// A closed dialog means the user gave up, so the server result is dropped,
				// including any successful login.
				if (!dl.isClosed) {
					dl.close();
					if (status < 0) {
						// Only these four name-related messages open a rename dialog, filled in
						// with the rejected name. Confirming it retries with the same gender and
						// image. The failure message below is shown in every failure case.
						if (msg.contains("用户名包含无效字符") || msg.contains("用户名中包含敏感词") || msg.contains("用户名已经存在") || msg.contains("请输入用户名")) {
							final DialogInput di = new DialogInput(LoginActivity.this);
							di.setText(name);
							di.showEdit(msg + "\r\n请修改用户名:", new Sys.OnClickListener() {
								@Override
								public void run(View vi) throws Exception {
									di.close();
									qqLogin(dl, di.getText(), gender, img);
								}
							});
						}

						Global.msg("登陆失败：\r\n" + msg);
					} else {
						//头像
						if (data.avatar_file.length() == 0 && img.length() > 0) {
							final String tempFile = Global.getDataDir() + "avatar.jpg";
							new File(tempFile).delete();

							Ele.downloadFile(img, tempFile, new IBoolRes() {
								@Override
								public void run(boolean state, String msg) {
									if (state) {
										UserInfo.uploadAvatar(data.uid + "", tempFile, new IDataRes() {
											@Override
											public void run(String data, String msg, int status) {

											}
										}, null);
									}
								}
							}, null, false);


						}
						login(data, msg);
					}
				}
			}
		});

	}

	/////////////////////////////////////////////////xin ge//////////////////////////////////////////////////////
	// 登录
	public void login(UserInfo user, String msg) {
		// Shared success path for password and QQ login. It saves the user and drops the cached
		// groups and Var.db, and flags a group refresh, so later screens reload for this user.
		Var.user = user;
		Var.writeUser();
		Var.allGroup.clear();
		HomeActivity.regXinGe(this);
		Var.db = null;
		GlobalApplication app = (GlobalApplication) getApplication();
		app.setGroupRefresh(true);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		
		// A message containing 注册成功 marks a newly created account, so the profile editor opens
		// with COM_REGIST set; both branches finish this screen.
		if (msg != null && msg.contains("注册成功")) {
			Intent init = new Intent(LoginActivity.this, ActUserEdit.class);
			init.putExtra("COM_REGIST", true);
			startActivity(init);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Locks the form while the request is pending. resetUnLoginView re-enables the fields and the
	 * button, but the clear buttons and the tip stay hidden until a field gains focus or
	 * validation fails.
	 */
	private void setLoginView() {
		accountEdit.setEnabled(false);// 不能输入
		accountEdit.clearFocus();
		passwordEdit.setEnabled(false);// 不能输入
		passwordEdit.clearFocus();
		clearAccountBtn.setVisibility(View.INVISIBLE);// 隐藏
		clearPasswordBtn.setVisibility(View.INVISIBLE);// 隐藏
		loginRelative.setEnabled(false);// 不能点击
		tipLinear.setVisibility(View.INVISIBLE);// 隐藏Tip
		loginText.setText("登录中...");
		loginImage.setVisibility(View.VISIBLE);
	}
	
	private void resetUnLoginView() {
		accountEdit.setEnabled(true);// 可输入
		passwordEdit.setEnabled(true);// 可输入
		loginRelative.setEnabled(true);// 可以点击
		loginText.setText("登录");
		loginImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
