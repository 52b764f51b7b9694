/*
 * Shows the topic list of one group with pull-to-refresh and a footer that loads older pages, and
 * lets the user join the group or post a topic. The Group object is not read from extras:
 * createIntent attaches a callback that assigns it to the new activity, and loading does nothing
 * while it is null. Paging uses lastAnswerId as a cursor that loadNew resets and updateList
 * advances, and both loaders pass their results through updateList. Joining, by a tap or by a
 * JOINSUCESS result, marks the group joined, removes the bottom join bar and sets a result
 * carrying the caller's list index.
 */
package com.alrebex.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.data.model.Group;
import com.data.model.IDataListRes;
import com.data.model.IDataRes;
import com.data.model.Topic;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.LoadMoreView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.RTPullListView;
import com.tellarix.xueba.view.TitleView;
import com.tencent.stat.StatService;
import com.view.model.Item_topic;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.question.AskTopicActivity;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.util.MainUtils;

import java.util.ArrayList;

public class TopticActivity extends SysActivity {
	private RTPullListView circleListView = null;
	private LoadMoreView footerView = null;
	private View noNetwork = null;
	private TitleView titleView = null;
	private View bottomView = null;//底部“加入圈圈”控件
	private LinearLayout mainLayout = null;
	/**
	 * Paging cursor: the last_answer of the last topic received, with "0" asking for the newest
	 * page.
	 */
	String lastAnswerId = "0";
	Group group = null;
	/**
	 * Request code whose OK result onActivityResult treats like a successful join tap.
	 */
	public static final int JOINSUCESS = 101;
    ListViewEx<Topic> listViewEx;
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.common_title_left_btn:
					onBackPressed();
					break;
				case R.id.circle_activity_add:
					// Joining needs a login, so a guest is sent to the login screen instead.
					if (!Var.isLogin()) {
						Intent it = new Intent(TopticActivity.this, LoginActivity.class);
						TopticActivity.this.startActivity(it);
						overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
					} else {
						 int groupId = getIntent().getIntExtra("GROUPID", 0);
						 final DialogLoad upLoad = new DialogLoad(TopticActivity.this, "申请中...");
						 if (null != upLoad)
							 upLoad.show();
						 Group.join(Var.user.uid, groupId, new IDataRes() {
							@Override
							public void run(String data, String msg, int status) {
								// A non-negative status means joined; the result returns LISTINDEX
								// as INDEX so the caller can update that row, and the join bar is
								// taken away.
								if(status >= 0){
									Toast.makeText(getBaseContext(),"申请成功",Toast.LENGTH_LONG).show();
									group.is_join = 1;
									
									Intent intent = new Intent();
									//关注状态
									intent.putExtra("INDEX", getIntent().getIntExtra("LISTINDEX", -1));
									intent.putExtra("FOLLOWSTATE", 1);//关注
									setResult(Activity.RESULT_OK, intent);
									
									if (null != bottomView)
										mainLayout.removeView(bottomView);
								}
								else {
									Global.msg(msg);
								}
								
								// Closed on both success and failure.
								upLoad.close();
							}
						 });
					}
					break;
				case R.id.common_title_right_text:
					if (null != group)
					{
						// Posting is allowed only in a joined group; while group is still null the
						// tap does nothing.
						if (group.is_join == 0){
							Toast.makeText(getBaseContext(), getResources().getString(R.string.please_join),Toast.LENGTH_LONG).show();
						}
						else {
							// The group id reaches AskTopicActivity through a static field, which
							// is set before the start call.
							AskTopicActivity.groupId = getIntent().getIntExtra("GROUPID", 0);
							Intent it = new Intent(TopticActivity.this, AskTopicActivity.class);
							TopticActivity.this.startActivity(it);
							overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
						}
					}
					break;

				default:
					break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Each MainUtils code drives the footer or the no-network view; INIT_LOAD_INFO
			// rebuilds the join bar.
			switch (msg.what) {
				case MainUtils.REMOVE_FOOT_VIEW:
					footerView.hide();
					break;
				case MainUtils.ADD_FOOT_VIEW:
					footerView.show();
					break;
				case MainUtils.DISPLAY_FOOT_VIEW:
					footerView.loadStart();
					break;
				case MainUtils.UNDISPLAY_FOOT_VIEW:
					footerView.hide();
					break;
				case MainUtils.LOAD_NETWORK_FAILED:
					noNetwork.setVisibility(View.VISIBLE);
					break;
				case MainUtils.INIT_LOAD_FAILED:
					noNetwork.setVisibility(View.VISIBLE);
					break;
				case MainUtils.INIT_LOAD_INFO:
					joinView();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK)
		{
			switch (requestCode) {
				case JOINSUCESS:
					group.is_join = 1;
					
					Intent intent = new Intent();
					//关注状态
					intent.putExtra("INDEX", getIntent().getIntExtra("LISTINDEX", -1));
					intent.putExtra("FOLLOWSTATE", 1);//关注
					setResult(Activity.RESULT_OK, intent);

					if (null != bottomView)
						mainLayout.removeView(bottomView);
					break;

				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Group id and title go in as extras; the callback given to Sys.addIntentPara receives the
	 * created TopticActivity and assigns the group to it.
	 */
	public static Intent createIntent(final Group group, Activity act)
	{
		Intent intent = new Intent(act, TopticActivity.class);
		intent.putExtra("GROUPID", group.id);
		intent.putExtra("GROUPTITLE", group.title);
	
		Sys.addIntentPara(intent, new Ifunc1<TopticActivity>(){

			@Override
			public void run(TopticActivity res) {
				res.group = group;
			}
			
		});
		
		return intent;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		finish();
		PlaySoundView.stopInstance();
	}
	void loadNew() {
		// A footer load is running, so the pull is ended at once rather than letting two requests
		// overlap.
		if (footerView.isLoading) {
			circleListView.onRefreshComplete();
			return;
		}
		
		if (null == group){
			circleListView.onRefreshComplete();
			return;
		}
		
		// Resets the cursor, and the callback clears the rows before adding, so the fresh first
		// page replaces the list.
		lastAnswerId = "0";
		Topic.getList(lastAnswerId, group.id + "", NUMBER,new IDataListRes<Topic>() {
			@Override
			public void run(ArrayList<Topic> list, String msg, int status) {
				circleListView.onRefreshComplete();
				listViewEx.clear();
				updateList(list, msg, status);
			}
		});
	}
	void updateList(ArrayList<Topic> list, String msg, int status) {
		// On failure the existing rows stay; the no-network view appears only when nothing is
		// shown.
		if (status < 0) {
			Global.msg(msg);
			if (listViewEx.size() <= 0) 
					loadFailed();
		} else {
			if (list.size() > 0) {
				lastAnswerId = list.get(list.size() - 1).last_answer;
				listViewEx.addList(list);
			}
			// A short page means there is no more: with NUMBER 10, a reply of 7 topics hides the
			// footer, while a reply of 10 shows it for the next load.
			if (list.size() < NUMBER) {
				footerView.hide();
			} 
			else {
				footerView.show();
			}
		}
	}
	static final int NUMBER = 10;
	void loadOld() {
		// Ignored while a footer load or a pull refresh is running.
		if (footerView.isLoading || circleListView.isRefreshing())
			return;

		if (null == group)
			return;

		footerView.show();
		footerView.loadStart();		
		// Continues from lastAnswerId, so the new rows are appended after the current ones.
		Topic.getList(lastAnswerId, group.id + "", NUMBER, new IDataListRes<Topic>() {
			@Override
			public void run(ArrayList<Topic> list, String msg, int status) {
				footerView.loadStop();
				updateList(list, msg, status);
			}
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
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_activity);

		// Uses noNetwork, listViewEx and footerView, so initView must have assigned them before
		// this call.
		initData();

		
		// Tapping the no-network view repeats the whole first load.
		noNetwork.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										initData();
									}
								});

		// 设置下拉刷新监听
		circleListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				loadNew();

			}
		});

		footerView.mainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOld();
			}

		});
	}

	protected void initView() {
		mainLayout = (LinearLayout)findViewById(R.id.circle_activity_mian);

		titleView = new TitleView(this, R.id.title_circle);
		titleView.setTitleName(getIntent().getStringExtra("GROUPTITLE"));
		titleView.getLeftButton().setOnClickListener(listener);
		titleView.getRightText().setText(getResources().getString(R.string.post_topic));
		titleView.getRightText().setOnClickListener(listener);

		
		circleListView = (RTPullListView) findViewById(R.id.circleListView);
		footerView = new LoadMoreView(circleListView);
		noNetwork = findViewById(R.id.circle_no_network);
		
		listViewEx = Item_topic.newListViewEx(this, circleListView);
	}

	void loadFailed() {
		noNetwork.setVisibility(View.VISIBLE);	
	}

	/**
	 * Adds the join bar once, and only for a group not yet joined; if group is still null the
	 * dereference throws, the catch absorbs it and no bar is added.
	 */
	void joinView() {
		try {
			if (null == bottomView) {
				noNetwork.setVisibility(View.GONE);
				if (0 == group.is_join){
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					bottomView = inflater.inflate(R.layout.circle_activity_bottom, null);
					mainLayout.addView(bottomView);
					bottomView.setOnClickListener(listener);
				}
			}
		}
		catch (Exception e) {	
		}
	}
	private void initData() {
		// Hides the error view and empties the rows before loading a page and setting up the join
		// bar.
		noNetwork.setVisibility(View.GONE);
		listViewEx.clear();
		loadOld();
		joinView();
	}
}
