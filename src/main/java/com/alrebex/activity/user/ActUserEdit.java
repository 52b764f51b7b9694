/*
 * Lets the signed-in user edit their profile: avatar, sex, grade, birthday, region, introduction,
 * phone, QQ and invitation codes. onCreate fills the views from the shared Var.user record. Each
 * row opens a dialog, and the chosen value is sent to the server through a UserInfo call. After
 * that, Var.user is updated, saved with Var.writeUser and the label refreshed; phone, QQ and
 * region do this before the call, the rest only after a successful reply. A new avatar goes camera
 * or gallery, then CropImageActivity, then an oval preview and an upload with a progress dialog.
 */
package com.alrebex.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Addr;
import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.data.model.IDataRes;
import com.data.model.UserAddress;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc3;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.tellarix.xueba.cropimage.CropImageActivity;
import com.tellarix.xueba.time.JudgeDate;
import com.tellarix.xueba.time.ScreenInfo;
import com.tellarix.xueba.time.WheelMain;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.base.CommonUtil;
import com.alrebex.dialog.DialogDownload;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.dialog.PicSelectDialog;
import com.alrebex.http.Http;
import com.alrebex.httpimage.BitmapUtil;
import com.alrebex.util.MainUtils;
import com.alrebex.util.StrUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 修改头像 , 性别,年级,电话,地区,QQ,个人简介
 * 
 */
public class ActUserEdit extends Activity implements PicSelectDialog.PicSelectInterface {

	/**
	 * Used in initView right after Sys.initView(this, this) with no findViewById, and no other
	 * code assigns these annotated fields.
	 */
	@XMLid(R.id.viewMyinvitation)
	View viewMyinvitation;
	
	@XMLid(R.id.view_invitation)
	View view_invitation;
	
	/**
	 * The user's uid as a decimal string, set in onCreate and passed to the server calls that take
	 * a user id.
	 */
	String user_id = "0";
	int score = 0;
	
	private RelativeLayout sexLayout = null;
	private TextView textSex = null;
	private TextView textBirthDay = null;
	private TextView textCity = null;
	private TextView textIntroduce = null;
	private TextView textGrade = null;
	private RelativeLayout headLayout = null;
	private RelativeLayout gradeLayout = null;
	private RelativeLayout birthLayout = null;
	private RelativeLayout addressLayout = null;
	private RelativeLayout introLayout = null;
	private Button completeBtn = null;
	private TitleView titleView = null;
	private ImageView photoImage = null;
	/**
	 * Set by doTakePhoto as the camera's output file and read back when the camera result arrives
	 * in onActivityResult.
	 */
	private File photoFile = null;;
	/**
	 * Null until the first createPictureDialog call. Each call replaces it, and the two
	 * PicSelectInterface callbacks dismiss it.
	 */
	private PicSelectDialog picDialog = null;
	

	@XMLid(R.id.view_qq)
	LinearLayout view_qq = null;
	@XMLid(R.id.text_qq)
	TextView text_qq = null;
	
	@XMLid(R.id.view_phone)
	LinearLayout view_phone = null;
	@XMLid(R.id.text_phone)
	TextView text_phone = null;
	
	@XMLid(R.id.text_code)
	TextView text_code = null;
	@XMLid(R.id.text_my_code)
	TextView text_my_code = null;
	
	
	/**
	 * The number is stored locally, persisted and shown before setPhone runs. A negative status
	 * only shows the server message and leaves the new local value in place.
	 */
	Sys.OnClickListener on_view_phone_click = new Sys.OnClickListener() {
		public void run(View v) {
			final DialogInput inputDialog = new DialogInput(ActUserEdit.this);
			inputDialog.limitNumber();
			inputDialog.setText(Var.user.mobile);
			inputDialog.showEdit("编辑手机号",new Sys.OnClickListener() {
				public void run(View v) throws Exception {
					inputDialog.close();
					Var.user.mobile = inputDialog.getText();
					Var.writeUser();
					text_phone.setText(Var.user.mobile);
					UserInfo.setPhone(Var.user.mobile, new IDataRes() {
						public void run(String data, String msg, int status) {
							if (status < 0)
								Global.msg(msg);
						}
					});
				}
			});
		}
	};

	/**
	 * Same flow as the phone row: the local record and label change first, and a negative setQQ
	 * status only shows a message.
	 */
	Sys.OnClickListener on_view_qq_click = new Sys.OnClickListener() {
		public void run(View v) {
			final DialogInput inputDialog = new DialogInput(ActUserEdit.this);
			inputDialog.limitNumber();
			inputDialog.setText(Var.user.qq_number);
			inputDialog.showEdit("编辑QQ号",new Sys.OnClickListener() {
				public void run(View v) throws Exception {
					inputDialog.close();
					Var.user.qq_number = inputDialog.getText();
					Var.writeUser();
					text_qq.setText(Var.user.qq_number);
					UserInfo.setQQ(Var.user.qq_number, new IDataRes() {
						public void run(String data, String msg, int status) {
							if (status < 0)
								Global.msg(msg);
						}
					});
				}
			});
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, gallery or crop result changes
		// nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// The camera wrote the picture into photoFile through the output extra, so the result
			// intent is not read. The crop request uses CAMERA_CROP_DATA, which brings its result
			// back to this same method.
			case MainUtils.CAMERA_WITH_DATA:
				photoFile.getAbsolutePath();
				Intent intent2 = new Intent(ActUserEdit.this, CropImageActivity.class);
				intent2.putExtra("PATH", photoFile.getAbsolutePath());
				startActivityForResult(intent2, MainUtils.CAMERA_CROP_DATA);
				break;
			case MainUtils.PHOTO_PICKED_WITH_DATA:
				// Sys.getPath turns the picked content URI into a file path. An empty result shows
				// the "not found on SD" toast and no crop starts.
				String currentFilePath = Sys.getPath(ActUserEdit.this, data.getData());
				if (!StrUtil.isEmpty(currentFilePath)) {
					Intent intent1 = new Intent(ActUserEdit.this, CropImageActivity.class);
					intent1.putExtra("PATH", currentFilePath);
					startActivityForResult(intent1, MainUtils.CAMERA_CROP_DATA);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_find_onsd), Toast.LENGTH_LONG).show();
				}
				break;
			case MainUtils.CAMERA_CROP_DATA:
				// The crop screen returns its output path in "PATH". A null path skips both the
				// preview and the upload.
				String path = data.getStringExtra("PATH");
				if (path != null) {
					final String file = path;
					// The preview is decoded as a 100 by 100 oval and shown before the upload
					// starts. It stays even if the upload later fails.
					Bitmap bmp = BitmapUtil.toOvalBitmap(path, 100, 100);
					photoImage.setImageBitmap(bmp);
					
					final String upload = getResources().getString(R.string.on_uploading);
					final DialogDownload downDia = new DialogDownload(ActUserEdit.this, upload);
					downDia.show();
					// Any status other than 0 closes the dialog and shows the server message. The
					// progress callback retitles the dialog from its percent and fileSize, e.g. at
					// 42 the title becomes the uploading text, then "42% ", then
					// Global.showByte(fileSize).
					UserInfo.uploadAvatar(user_id, file, new IDataRes() {
						public void run(String data, String msg, int status) {
							downDia.close();
							if (status != 0) {
								Global.msg(msg);
							}
						}
					}, new Http.Progress() {
						public void run() {
							downDia.setTitle(new StringBuilder(upload).append(percent).append("% ").append(Global.showByte(fileSize)).toString());
							downDia.setPercent(percent);
						}
					});
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		this.finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_edit);
		
		// For a uid of 1234 this gives "1234".
		user_id =  new StringBuilder().append(Var.user.uid).toString();
		
		// initView must run first, because setClickListener and the lines below use the views it
		// looks up.
		initView();
		setClickListener();
		textSex.setText(Var.getSex(Var.user.sex));
		
		// The label is built from the three stored region ids; onEditCity rebuilds it the same way
		// after a change.
		final String city = UserAddress.getAddStr(Var.user.province_id, Var.user.city_id, Var.user.district_id);
		textCity.setText(city);
		
		textBirthDay.setText(Global.getDate(Var.user.birthday));
		// An empty avatar_file falls through to Ele.setAvatar, which is given the sex. Otherwise
		// getAvatar reports the local image path in msg when state is true. The bitmap is decoded
		// through Global.run and set through Global.runOnUi, since the ImageView is a UI view.
		if( Var.user.avatar_file.length() > 0 ){
			Ele.getAvatar(Var.user.avatar_file,"max",new IBoolRes() {
				public void run(boolean state, final String msg) {
					if( state ){
						final String path = msg;
						Global.run(new Runnable() {
							public void run() {
								final Bitmap bitmap = BitmapUtil.toOvalBitmap(path, 100, 100);
								Global.runOnUi(new Runnable() {
									public void run() {
										photoImage.setImageBitmap(bitmap);										
									}
								});
							}
						});
					}
				}
			});
		} else {
			Ele.setAvatar(Var.user.sex, photoImage);
		}
		textIntroduce.setText(Var.user.introduction);
		textGrade.setText(Var.user.grade);
		// A capture under way keeps its file when the screen is recreated while the camera is in
		// front.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null)
			photoFile = new File(savedInstanceState.getString("photoFile"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A path is saved only after doTakePhoto has set photoFile; otherwise nothing is written
		// under "photoFile".
		if (photoFile != null)
			outState.putString("photoFile", photoFile.getAbsolutePath());
	}

	/**
	 * 设置点击事件
	 */
	private void setClickListener() {
		// All rows share one listener that dispatches on the clicked view's id.
		headLayout.setOnClickListener(listener);
		sexLayout.setOnClickListener(listener);
		gradeLayout.setOnClickListener(listener);
		birthLayout.setOnClickListener(listener);
		addressLayout.setOnClickListener(listener);
		introLayout.setOnClickListener(listener);
		titleView.getLeftButton().setOnClickListener(listener);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Must come first: the text and row fields used below are the annotated ones it fills.
		Sys.initView(this, this);
		text_qq.setText(Var.user.qq_number);
		text_phone.setText(Var.user.mobile);
		text_my_code.setText(Var.user.invite_code);

		view_qq.setOnClickListener(on_view_qq_click);
		view_phone.setOnClickListener(on_view_phone_click);

		// When another user's code is already recorded, it is shown and the row gets no listener,
		// so a code can only be entered while none is stored.
		if( Var.user.other_invite_code.length() > 0 ){
			text_code.setText(Var.user.other_invite_code);
		}else{
			view_invitation.setOnClickListener(on_view_invitation_click);
		}
		viewMyinvitation.setOnClickListener(on_viewMyinvitation_click);

		
		titleView = new TitleView(this, R.id.title_user_info);
		titleView.setTitleName(R.string.user_edit_information);
		headLayout = (RelativeLayout) findViewById(R.id.user_info_relative1);
		sexLayout = (RelativeLayout) findViewById(R.id.user_info_relative2);
		gradeLayout = (RelativeLayout) findViewById(R.id.user_info_relative3);
		birthLayout = (RelativeLayout) findViewById(R.id.user_info_relative4);
		addressLayout = (RelativeLayout) findViewById(R.id.user_info_relative5);
		introLayout = (RelativeLayout) findViewById(R.id.user_info_edit_introduce);
		textSex = (TextView) findViewById(R.id.user_info_sex);
		textBirthDay = (TextView) findViewById(R.id.user_info_birthday);
		textCity = (TextView) findViewById(R.id.user_info_city);
		textIntroduce = (TextView) findViewById(R.id.user_info_edit_text);
		textGrade = (TextView) findViewById(R.id.user_info_grade);
		photoImage = (ImageView) findViewById(R.id.user_information_icon);
		// With "COM_REGIST" true, the introduction row is hidden and the complete button shown.
		// The shared listener treats that button like the title's back button. Without the extra,
		// completeBtn stays null.
		if (getIntent().getBooleanExtra("COM_REGIST", false)) {
			introLayout.setVisibility(View.GONE);
			completeBtn = (Button) findViewById(R.id.user_info_complete);
			completeBtn.setVisibility(View.VISIBLE);
			completeBtn.setOnClickListener(listener);
		}
	}

	
	/**
	 * 编辑城市
	 */
	void onEditCity() {
		// The callback stores all three ids, persists and relabels before setCity runs. setCity
		// gets a null callback, so its result is never reported.
		DialogSelect selectDialog = new DialogSelect(this, false);
		selectDialog.showCity3(new Ifunc3<Addr.Province, Addr.City, Addr.District>() {
			@Override
			public void run(Addr.Province province, Addr.City city, Addr.District district) {
				Var.user.province_id = province.p_id;
				Var.user.city_id = city.c_id;
				Var.user.district_id = district.d_id;
				Var.writeUser();
				textCity.setText(UserAddress.getAddStr(Var.user.province_id, Var.user.city_id,Var.user.district_id));
				UserInfo.setCity(Var.user.province_id, Var.user.city_id, Var.user.district_id, null);
			}
		});
	}
	/**
	 * 编辑简介
	 */
	void onEditIntro(){
		// The dialog stays open until setintroduction replies. On a negative status only the
		// message appears and the dialog remains for another try. Var.user and the label change
		// only on success.
		final DialogInput inputDialog = new DialogInput(ActUserEdit.this);
		inputDialog.setText(Var.user.introduction);
		inputDialog.setLine(5);
		inputDialog.showEdit("编辑自我介绍",new Sys.OnClickListener() {
			public void run(View v) throws Exception {
				final String info = inputDialog.getText();
				final DialogLoad upLoad = new DialogLoad(ActUserEdit.this, "编辑中...");
				upLoad.show();
				UserInfo.setintroduction(user_id, info.toString(), new IDataRes() {
					public void run(String data, String msg, int status) {
							upLoad.close();
							if ( status < 0 ) {
								Global.msg(msg);
							} else {
								Var.user.introduction = info;
								Var.writeUser();
								textIntroduce.setText(Var.user.introduction);
								inputDialog.close();
							}
					}
				});
			}
		});
	}

	/**
	 * 监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title button and the complete button share the back case; the other ids open
			// their editors.
			switch (v.getId()) {
			case R.id.common_title_left_btn:
			case R.id.user_info_complete:
				onBackPressed();;
				break;
			case R.id.user_info_relative1:
				createPictureDialog();
				break;
			case R.id.user_info_relative2:
				createSexDialog();
				break;
			case R.id.user_info_relative3:
				createGradeDialog();
				break;
			case R.id.user_info_relative4:
				createDateDialog();
				break;
			case R.id.user_info_relative5:
				onEditCity();
				break;
			case R.id.user_info_edit_introduce:
				onEditIntro();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 输入邀请码
	 */
	Sys.OnClickListener on_view_invitation_click = new Sys.OnClickListener() {
		@Override
		public void run(View v) {

			// The device id is read once, before the dialog opens, and sent with every code
			// submitted from it.
			TelephonyManager manage = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
			final String deviceId = manage.getDeviceId();
			final DialogInput inputDialog = new DialogInput(ActUserEdit.this);
			inputDialog.showEdit("输入对方邀请码",new Sys.OnClickListener() {
				public void run(View v) throws Exception {
					final String code = inputDialog.getText();
					// An empty code shows a message and keeps the dialog open without any request.
					if ( code.length() < 1 ) {
						Sys.msg("邀请码不能为空!");
					} else {
						final DialogLoad loadDialog = new DialogLoad(ActUserEdit.this);
						loadDialog.show();
						UserInfo.act_invite_code(code, deviceId, new IDataRes() {
							public void run(String data, String msg, int status) {
								loadDialog.close();
								// The server message is shown whatever the status. A status of 0
								// or more closes the dialog and removes this row's listener, so no
								// second code can be entered on this screen.
								Sys.msg(msg);
								if ( status >= 0 ) {
									view_invitation.setOnClickListener(null);
									inputDialog.close();
								}
							}
						});
					}
				}
			});
		}
	};
	
	/**
	 * 编辑我的邀请码
	 */
	Sys.OnClickListener on_viewMyinvitation_click = new Sys.OnClickListener() {
		@Override
		public void run(View v) {

			// Prefilled with the current code. Only a status of 0 or more updates the label,
			// Var.user and the saved record.
			final DialogInput inputDialog = new DialogInput(ActUserEdit.this);
			inputDialog.setText(Var.user.invite_code);
			inputDialog.showEdit("编辑我的邀请码",new Sys.OnClickListener() {
				public void run(View v) throws Exception {
					final String code = inputDialog.getText();
					if ( code.length() < 1 ) {
						Sys.msg("邀请码不能为空!");
					} else {
						final DialogLoad loadDialog = new DialogLoad(ActUserEdit.this);
						loadDialog.show();
						UserInfo.set_invite_code(code, new IDataRes() {
							public void run(String data, String msg, int status) {
								loadDialog.close();
								Sys.msg(msg);
								if ( status >= 0 ) {
									inputDialog.close();
									text_my_code.setText(code);
									Var.user.invite_code = code;
									Var.writeUser();
								}
							}
						});
					}
				}
			});
		}
	};

	/**
	 * 创建照片选择对话框
	 */
	private void createPictureDialog() {
		// A new dialog is built on each tap, anchored to the bottom of the window with its own
		// animation.
		picDialog = new PicSelectDialog(ActUserEdit.this, R.style.dialog);
		Window window = picDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.select_pic_style);
		picDialog.show();
	}

	/**
	 * 选择性别
	 */
	private void createSexDialog() {
		// The dialog shows only the boy and girl buttons, which map to sex values 1 and 2.
		// selectedSex is the final copy the server callback reads, since sex is reassigned in the
		// switch. Tapping girl closes the dialog, sends 2, and on success shows Var.getSex(2).
		final Dialog dialog = new Dialog(ActUserEdit.this, R.style.dialog);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int sex = 0;
				final int selectedSex;
				switch (v.getId()) {
				case R.id.dialog_sex_boy:
					selectedSex = sex = 1;
					dialog.dismiss();
					break;
					
				case R.id.dialog_sex_girle:
					selectedSex = sex = 2;
					dialog.dismiss();
					break;
					default:
						selectedSex = sex;
						break;
				}
				final DialogLoad upLoad = new DialogLoad(ActUserEdit.this, "修改中...");
				upLoad.show();
				UserInfo.setsex(user_id, sex, new IDataRes() {
					public void run(String data, String msg, int status) {
							upLoad.close();
							if ( status < 0 ) {
								Global.msg(msg);
							} else {
								Var.user.sex = selectedSex;
								Var.writeUser();
								textSex.setText(Var.getSex(selectedSex));
							}
					}
				});
			}
		};
		// The content view must be set before the button lookups below, since findViewById
		// searches the dialog's layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sex);
		dialog.findViewById(R.id.dialog_sex_girle).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_sex_boy).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * 选择年级
	 */
	private void createGradeDialog() {
		// The dialog is shown before its list is looked up and filled from the grade_array
		// resource.
		final Dialog gradeDialog = new Dialog(ActUserEdit.this, R.style.dialog);
		gradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gradeDialog.setContentView(R.layout.dialog_common);
		gradeDialog.show();
		ListView list = (ListView) gradeDialog.findViewById(R.id.dialog_grade);
		final String[] gradeString = getResources().getStringArray(R.array.grade_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActUserEdit.this,R.layout.common_item_grade_select_dialog_grade,R.id.ask_tv_grade_text, gradeString);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same array the adapter shows, so row 2 sends
				// gradeString[2]. The dialog is dismissed without waiting for setgrade's reply.
				final String value = gradeString[position];
				final DialogLoad upLoad = new DialogLoad(ActUserEdit.this, "修改中...");
				upLoad.show();
				UserInfo.setgrade(user_id, value, new IDataRes() {
					public void run(String data, String msg, int status) {
							upLoad.close();
							if ( status < 0 ){
								Global.msg(msg);
							}else{
								Var.user.grade = value;
								Var.writeUser();
								textGrade.setText(value);
							}
					}
				});
				gradeDialog.dismiss();
			}
		});
	}

	/**
	 * 选择日期
	 */
	private void createDateDialog() {
		final View timepickerview = LayoutInflater.from(ActUserEdit.this).inflate(R.layout.dialog_birthday, null);
		ScreenInfo screenInfo = new ScreenInfo(ActUserEdit.this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker starts from the current label if it matches the user_birth_format pattern,
		// and from today otherwise. A ParseException also leaves today.
		Calendar calendar = Calendar.getInstance();
		String data = textBirthDay.getText().toString();
		if (JudgeDate.isDate(data,getResources().getString(R.string.user_birth_format))) {
			try {
				DateFormat format = new SimpleDateFormat(getResources().getString(R.string.user_birth_format));
				calendar.setTime(format.parse(data));
			} catch (ParseException e){}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// The starting year goes to WheelMain's static setEND_YEAR before the picker is
		// initialised with the same date.
		WheelMain.setEND_YEAR(year);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(ActUserEdit.this)
				.setTitle(getResources().getString(R.string.select_time))
				.setView(timepickerview)
				.setPositiveButton(getResources().getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// The picker's text is turned into a long with Global.toDate. Only
								// status 0 updates the label and the stored birthday; any other
								// status changes nothing and shows no message.
								final long birthTime = Global.toDate(wheelMain.getTime());
								final DialogLoad upLoad = new DialogLoad(ActUserEdit.this, "修改中...");
								upLoad.show();
								UserInfo.setbirthday(user_id, birthTime, new IDataRes() {
									public void run(String data, String msg, int status) {
											upLoad.close();
											if ( status == 0 ) {
												textBirthDay.setText(wheelMain.getTime());
												Var.user.birthday = birthTime;
												Var.writeUser();
											}
									}
								});
							}
						})
				.setNegativeButton(getResources().getString(R.string.common_cancel),new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the dialog's default dismissal.
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrebex.dialog.PicSelectDialog.PicSelectInterface#OnLocalClick()
	 */
	@Override
	public void OnLocalClick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, MainUtils.PHOTO_PICKED_WITH_DATA);
		if (picDialog != null) {
			picDialog.dismiss();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrebex.dialog.PicSelectDialog.PicSelectInterface#OnCameraClick()
	 */
	@Override
	public void OnCameraClick() {
		// The camera is launched before the selection dialog is dismissed; the null check covers
		// the field's initial state.
		doPickPhotoAction();
		if (picDialog != null) {
			picDialog.dismiss();
		}
	}

	private void doPickPhotoAction() {
		// When CommonUtil.isCanUseSD is false, a toast is shown instead of opening the camera.
		if (CommonUtil.isCanUseSD()) {
			doTakePhoto();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_use_sd), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always writes to the same "camera.jpg", so each capture replaces the last; photoFile must
	 * stay set until the 3023 result arrives (onSaveInstanceState keeps it across a recreation).
	 */
	protected void doTakePhoto() {
		try {
			String fileName = "camera.jpg";
			File fileDirectory = new File(Global.getDataDir()
					+ CommonUtil.downPathImageDir);
			// mkdirs creates any missing parent folders so the camera app can write the file.
			if (!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}
			photoFile = new File(fileDirectory, fileName);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			// "output" is the MediaStore extra for the capture target, so the camera app writes
			// the full image into photoFile.
			intent.putExtra("output", Uri.fromFile(photoFile));
			startActivityForResult(intent, MainUtils.CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_find_syscamera), Toast.LENGTH_LONG).show();
		}
	}
}
