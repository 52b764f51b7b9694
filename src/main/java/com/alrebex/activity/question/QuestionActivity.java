/*
 * Shows three question lists in a swipeable pager, one per tab, filtered by the grade and course
 * ids kept in preferences. Each index i ties together pullListView[i], footerView[i],
 * listViewEx.get(i), maxId[i], minId[i] and Ques.quesTypeStr[i]. Pull-to-refresh runs loadNew,
 * which fetches entries past maxId and inserts them at the top. The footer and every reset run
 * loadOld, which fetches entries past minId and appends them. Tapping the title opens a course
 * picker whose choice posts message 200, which resets all lists and reloads the visible one.
 */
package com.alrebex.activity.question;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.data.model.IDataListRes;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.CommonView;
import com.tellarix.xueba.view.LoadMoreView;
import com.tellarix.xueba.view.RTPullListView;
import com.tellarix.xueba.view.TitleView;
import com.df.global.SysActivity;
import com.tencent.stat.StatService;
import com.view.model.Activity_question_item;
import com.alrebex.activity.main.AnimCommon;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.database.GradeCourse;
import com.alrebex.database.QuestionDialog;
import com.alrebex.util.MainUtils;
import com.alrebex.util.Preference;

import java.util.ArrayList;

public class QuestionActivity extends SysActivity {
	/**
	 * Page size, and also the end-of-data test: an older page with fewer than this many items
	 * hides the footer.
	 */
	static final int NUMBER = 10;
	/**
	 * Sizes the per-tab arrays; onCreate fills them by looping over typeStr.length, so the two
	 * counts must stay equal.
	 */
	static final int listViewCount = 3;
	private RTPullListView[] pullListView = new RTPullListView[listViewCount];
	ArrayList<ListViewEx<Ques>> listViewEx = new ArrayList<ListViewEx<Ques>>();
	private CommonView commonView = null;
	private TitleView titleView = null;
	private LoadMoreView[] footerView = new LoadMoreView[listViewCount];
	private QuestionDialog chooseDialog = null;
	/**
	 * Cursor for loadNew; 0 means the tab has nothing loaded yet.
	 */
	long[] maxId = new long[listViewCount];
	/**
	 * Cursor for loadOld; a value of 0 also tells loadOld that a failure happened before anything
	 * loaded.
	 */
	long[] minId = new long[listViewCount];
	String[] typeStr = { "最新问题", "抢答题", "难题榜" };

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainUtils.INIT_LOAD_FAILED:
				loadFailed();
				break;
			// Posted by the course list click below once the new position has been stored.
			case 200:
				chooseDialog.dismiss();
				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.rotate_down);
				titleView.getArrow().startAnimation(animation);
				// Grade and course position 0 together get a fixed title instead of the combined
				// grade and course name.
				if (chooseDialog.coursePos==0&&chooseDialog.gradePos==0) {
					chooseDialog.getGradeCourse();
					titleView.getTextView().setText("全部问题");
				}else{
					titleView.getTextView().setText(chooseDialog.getGradeCourse());
				}
				// All three tabs are cleared, but only the visible one is fetched here.
				requestInitAll();
				break;
			}
		}
	};
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_view_question:
				// The error view doubles as a retry button for the current tab.
				requestInit(pageWrap_viewpageQues.getCurrentIndex());
				break;
			case R.id.common_title_name:
				// The picker opens only if the stored "getgradesucess" flag is true; otherwise
				// just a toast is shown.
				if (Preference.getBoolPreferences(QuestionActivity.this,
						"getgradesucess", false)) {

					Animation animation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.rotate_up);
					titleView.getArrow().startAnimation(animation);
					chooseDialog = new QuestionDialog(QuestionActivity.this,
							R.style.dialog_subject);
					Window win = chooseDialog.getWindow();
					WindowManager.LayoutParams parm = win.getAttributes();
					parm.gravity = Gravity.TOP;
					// Puts the dialog right under the bottom edge of the title bar.
					parm.y = titleView.getView().getBottom();
					win.setAttributes(parm);
					chooseDialog.show();
					chooseDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									Animation animation = AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.rotate_down);
									titleView.getArrow().startAnimation(
											animation);
								}
							});
					// The course click stores the position and redraws the list; the handler then
					// dismisses the dialog and reloads.
					chooseDialog.mCouseList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									chooseDialog.courseAdapter
											.setSelect(position);
									chooseDialog.coursePos = position;
									chooseDialog.courseAdapter
											.notifyDataSetInvalidated();
									myHandler.sendEmptyMessage(200);
								}
							});
				} else {
					Global.showToast("网络异常");
				}
				break;
			case R.id.common_title_right_text:
				// A logged-in user goes to AskQuesActivity with the stored grade and course ids as
				// string extras, defaulting to "0"; anyone else is sent to LoginActivity.
				if (Var.isLogin()) {
					Intent intent = new Intent(QuestionActivity.this,
							AskQuesActivity.class);
					String gradekey = Preference.getStringPreferences(
							QuestionActivity.this,
							QuestionPreference.ONE_KEY_GRADE_ID, "0");
					String coursekey = Preference.getStringPreferences(
							QuestionActivity.this,
							QuestionPreference.ONE_KEY_COURSE_ID, "0");
					intent.putExtra("gradekey", gradekey);
					intent.putExtra("coursekey", coursekey);
					AnimCommon.set(R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
					startActivity(intent);
				} else {
					Intent intent = new Intent(QuestionActivity.this,
							LoginActivity.class);
					AnimCommon.set(R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
					startActivity(intent);
				}
				break;
			case R.id.list_footview:
				loadOld(pageWrap_viewpageQues.getCurrentIndex());
				break;
			}

		}
	};
	@XMLid(R.id.title_question)
	View title_question = null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType = null;
	@XMLid(R.id.slideView)
	View slideView = null;
	@XMLid(R.id.viewpageQues)
	ViewPageEx pageWrap_viewpageQues = null;
	@XMLid(R.id.common_view_question)
	View common_view_question = null;
	ViewPageEx.OnPageSelected on_viewpageQues_selected = new ViewPageEx.OnPageSelected() {
		@Override
		public void run(int index) {
			// A tab is fetched when it is shown with an empty list, which covers tabs cleared by
			// requestInitAll.
			if (listViewEx.get(index).size() < 1)
				requestInit(index);
		}
	};

	/**
	 * Parses the stored id; a missing value gives 0, but a non-numeric value throws
	 * NumberFormatException.
	 */
	public int getGrade() {
		return Integer.parseInt(Preference.getStringPreferences(this,
				QuestionPreference.ONE_KEY_GRADE_ID, "0"));
	}

	public int getCourse() {
		return Integer.parseInt(Preference
				.getStringPreferences(this,
						QuestionPreference.ONE_KEY_COURSE_ID, "0"));
	}

	/**
	 * Skipped while an older-page load is running, but the refresh spinner is still stopped so it
	 * does not hang.
	 */
	void loadNew(final int index) {
		if (footerView[index].isLoading) {
			pullListView[index].onRefreshComplete();
			return;
		}
		// Mode 0 with maxId asks for newer questions; a batch ending in question_id 57 makes the
		// next refresh pass 57.
		Ques.getTypeQues(Ques.quesTypeStr[index], getGrade(), getCourse(), 0,
				NUMBER, maxId[index], new IDataListRes<Ques>() {
					public void run(ArrayList<Ques> list, String msg, int status) {
						pullListView[index].onRefreshComplete();
						if (status < 0) {
							Global.showToast(msg);
						} else {
							if (list.size() < 1) {
								Global.showToast("没有了");
							}
							if (list.size() > 0) {
								maxId[index] = list.get(list.size() - 1).question_id;
								// If loadOld has not yet set minId, this first batch seeds it so
								// later older-page loads have a start point.
								if (minId[index] == 0) {
									minId[index] = list.get(0).question_id;
								}
								listViewEx.get(index).addList(0, list, true);
							}
						}
					};
				});
	}

	/**
	 * Ignored while this tab is already loading older items or refreshing, so the two fetches
	 * never overlap.
	 */
	void loadOld(final int index) {
		if (footerView[index].isLoading || pullListView[index].isRefreshing()) {
			return;
		}
		footerView[index].show();
		footerView[index].loadStart();

		Ques.getTypeQues(Ques.quesTypeStr[index], getGrade(), getCourse(), 1,
				NUMBER, minId[index], new IDataListRes<Ques>() {
					public void run(ArrayList<Ques> list, String msg, int status) {
						footerView[index].loadStop();
						if (status < 0) {
							Global.showToast(msg);
							// A failure before anything has loaded switches to the error view;
							// later failures only show a toast.
							if (minId[index] == 0)
								loadFailed();
						} else {
							if (list.size() > 0) {
								minId[index] = list.get(list.size() - 1).question_id;
								if (maxId[index] == 0) {
									maxId[index] = list.get(0).question_id;
								}
								listViewEx.get(index).addList(list);
							}
							// A short page ends paging: 7 results hide the footer, while 10 keep
							// it so the user can load more.
							if (list.size() < NUMBER) {
							
								footerView[index].hide();
							} else {
								footerView[index].show();
							}
						}
					};
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Each list's buffer is cleared when the screen leaves the foreground.
		for (int i = 0; i < listViewEx.size(); i++) {
			listViewEx.get(i).clearBuffer();
		}
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initTitleView();
		commonView = new CommonView(this, R.id.common_view_question);
		for (int i = 0; i < typeStr.length; i++) {
			pullListView[i] = (RTPullListView) Global
					.createView(R.layout.view_question_list_view);
			footerView[i] = new LoadMoreView(pullListView[i]);
			listViewEx.add(Activity_question_item.newListViewEx(this,
					pullListView[i]));
			// A final copy of i is taken so each refresh listener loads its own tab.
			final int index = i;
			pullListView[i]
					.setonRefreshListener(new RTPullListView.OnRefreshListener() {
						public void onRefresh() {
							loadNew(index);
						}
					});
			pageWrap_viewpageQues.addViewByVi(pullListView[i]);
			footerView[i].mainView.setOnClickListener(listener);
		}
		commonView.getView().setOnClickListener(listener);
		pageWrap_viewpageQues.setRadio(radioGroupType, slideView);
		// Only the first tab is fetched at start; the others load when they are first selected.
		requestInit(0);
	}

	/**
	 * Cursors are reset to 0 so loadOld fetches the list again from its start.
	 */
	private void requestInit(int index) {
		commonView.hide();
		pageWrap_viewpageQues.setVisibility(View.VISIBLE);
		listViewEx.get(index).clear();
		maxId[index] = 0;
		minId[index] = 0;
		loadOld(index);
	}

	private void requestInitAll() {
		commonView.hide();
		pageWrap_viewpageQues.setVisibility(View.VISIBLE);
		for (int i = 0; i < typeStr.length; i++) {
			listViewEx.get(i).clear();
			maxId[i] = 0;
			minId[i] = 0;
		}
		loadOld(pageWrap_viewpageQues.getCurrentIndex());
	}

	/**
	 * Hides the pager and shows the error view, whose click retries the current tab.
	 */
	public void loadFailed() {
		commonView.show();
		pageWrap_viewpageQues.setVisibility(View.GONE);
	}

	private void initTitleView() {
		titleView = new TitleView(this, R.id.title_question);

		String course = Preference.getStringPreferences(this,
				QuestionPreference.ONE_KEY_COURSE_ID, "0");
		String grade = Preference.getStringPreferences(this,
				QuestionPreference.ONE_KEY_GRADE_ID, "0");
		String courseName = GradeCourse
				.getCourseName(Integer.parseInt(course));
		String gradeName = GradeCourse.getGradeName(Integer.parseInt(grade));
		// Ids 0 for both grade and course get the fixed "all questions" title; otherwise the grade
		// and course names are joined.
		if (Integer.parseInt(course)==0&&Integer.parseInt(grade)==0) {
		titleView.getTextView().setText("全部问题");
		}else{
			titleView.getTextView().setText(gradeName+courseName);
		}
		titleView.getArrow();
		titleView.getRightText().setText("提问");
		titleView.getTextView().setOnClickListener(listener);
		titleView.getRightText().setOnClickListener(listener);
	}

	/**
	 * Calls Sys.initView and then registers the page listener that lazily loads empty tabs.
	 */
	@Override
	protected void initView() {
		Sys.initView(this, this);
		pageWrap_viewpageQues.setOnPageSelected(on_viewpageQues_selected);

	}

}
