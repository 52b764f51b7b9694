/*
 * Shows one question and a paged list of its answers, with a button to answer and a share action.
 * The question comes in through the launch intent or, when only its id is given, is fetched first;
 * then setInitView builds the list and adapter and initData requests the first page of up to
 * number answers. Every later page is requested by loadHistory at offset listData.size(), and list
 * and footer updates go through myHandler messages. The static updateAnsw and bestAnswer fields
 * are read in onResume. This lets another screen ask for more answers or mark a new best answer
 * before this one returns to the foreground.
 */
package com.alrebex.activity.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.data.model.Answ;
import com.data.model.IDataListRes;
import com.data.model.IDataModRes;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActAnsw;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.ListFooterView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.RTPullListView;
import com.tellarix.xueba.view.TitleView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.adapter.NAnswerAdapter;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.MainUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends SysActivity {

	/** 数据量 */
	public final static int number = 10;
	/** 数据更新(flag) */
	public static boolean updateAnsw = false;
	/** 最佳答案id (更新列表) */
	public static long bestAnswer = 0;
	/** 列表 */
	private RTPullListView listView = null;
	/** 列表底部 */
	private ListFooterView footerView = null;
	/** listView 适配器 */
	private NAnswerAdapter listAdapter = null;
	/** 数据集合 */
	private List listData = null;
	/** 问题id */
	long ques_id = 0;
	/** 问题数据 */
	private Ques question = null;
	/** 用户性别 */
	private int sex = 2;
	/** 额外信息 */
	actInfo actI2 = null;
	/** 加载弹出框 */
	DialogLoad dl = null;
	/** 底部布局 */
	@XMLid(R.id.viewBottom)
	LinearLayout viewBottom = null;
	/** 去答题按钮 */
	@XMLid(R.id.buttonAnsw)
	Button buttonAnsw = null;

	@Override
	protected void onResume() {
		// listAdapter is only created in setInitView, so a resume before the question has loaded
		// skips the refresh.
		if(listAdapter != null){
			listAdapter.setBestAnswer(bestAnswer);
			listAdapter.notifyDataSetChanged();
		}
		super.onResume();
		StatService.onResume(this);
		// The flag is cleared before loading so a second resume does not append the same next page
		// again.
		if(updateAnsw){
			updateAnsw = false;
			loadHistory();
		}
	}
	@Override
	protected void onPause() {
	    super.onPause();
		StatService.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// Exceptions from the superclass or from stopping playback are printed and swallowed, so
		// finish() below still runs.
		try {
			super.onBackPressed();
			PlaySoundView.stopInstance();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.finish();
	}

	
	// 按钮点击
	Sys.OnClickListener on_buttonAnsw_click = new Sys.OnClickListener(){
		@Override
		public void run(View unused) {
			// Answering needs a logged-in user; a null answer and id 0 are passed to ActAnsw.
			if(!Var.isLogin()){
				Sys.msg("请先登录!");
				return;
			}
			// 打开去答题
			ActAnsw.create(AnswerActivity.this, question, null, 0);
		}
	};

	/**
	 * Intent 封装
	 * @param cont
	 * @param question_id
	 */
	public static Intent createIntent(Context cont, long question_id, final Ques ques, final actInfo actI){
		// The id travels as an extra, while the question and source-list info are copied onto the
		// activity instance by the callback handed to Sys.addIntentPara.
		Intent inte = new Intent(cont, AnswerActivity.class);
		inte.putExtra("ITEMQUESID", question_id);
		inte.putExtra("name", Var.user.user_name);
		Sys.addIntentPara(inte, new Ifunc1<AnswerActivity>(){
			@Override public void run(AnswerActivity res) {
				res.question = ques;
				res.actI2 = actI;
				res.ques_id = question_id;
			}});
		return inte;
	}

	public static void create(Context cont, long question_id, final Ques ques, final actInfo actI){
		cont.startActivity(createIntent(cont, question_id, ques, actI));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any custom content from a tapped push notification is only parsed, and a JSONException
		// is ignored.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					new JSONObject(customContent);
				} catch (JSONException e) {
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		// Clears a flag that may still be set from an earlier screen, so the first onResume does
		// not start an extra load.
		updateAnsw = false;
	}

	/** 标题视图*/
	private TitleView titleView = null;

	/**
	 * AnswerActivity 的 初始化方法
	 */
	private void initData(){
		footerView.onLoading();
		// A dialog already opened by initView while fetching the question is reused, and the
		// callback below closes it.
		try{if(dl == null){
			dl = new DialogLoad(this,"加载中...");
			dl.show();
		}}catch(Exception e){}
		Answ.getQuestionAnswer(ques_id, listData.size(), number, new IDataListRes<Answ>(){
			@Override
			public void run(ArrayList<Answ> list, String msg, int status) {
				footerView.onNormal();
				try{dl.close();}catch(Exception e){}
				if(status == 0){
					// A full page (10 of 10) adds the footer for loading more; a shorter page
					// leaves it off.
					if(list.size() == number)
						myHandler.sendEmptyMessage(MainUtils.ADD_FOOT_VIEW);
					for(int i = 0; i < list.size(); i++){
						// 是否为最佳答案
						if(question != null && question.best_answer == list.get(i).answer_id){
							listData.add(0, list.get(i));
						} else {
							listData.add(list.get(i));
						}
					}
					myHandler.sendEmptyMessage(MainUtils.INIT_LOAD_INFO);
				} else {
					Global.msg(msg);
				}
				// 是否有回答
				if(list.size() == 0){
					listAdapter.setHaveComment(false);
				} else {
					listAdapter.setHaveComment(true);
				}
			}});
	}
	
	/**
	 * 加载历史
	 * 	点击加载显示消息
	 */
	private void loadHistory(){
		// Scrolls to the last loaded item, only when at least two items are loaded.
		if(listData.size()-1 > 0)listView.setSelection(listData.size()-1);
		// Message 107 puts the footer into its loading state while the request runs.
		myHandler.sendEmptyMessage(107);
		// The offset is the count already loaded: with 10 answers shown, this asks for answers 10
		// to 19.
		Answ.getQuestionAnswer(ques_id, listData.size(), number, new IDataListRes<Answ>(){
			public void run(ArrayList<Answ> list, String msg, int status) {
				if(status == 0){
					// With 7 of 10 returned, no more pages are expected and the footer is removed;
					// with exactly 10, message 108 below resets it to normal.
					if(list.size() < number)
						myHandler.sendEmptyMessage(MainUtils.REMOVE_FOOT_VIEW);
					for(int i = 0; i < list.size(); i++){
						if(question != null && question.best_answer == list.get(i).answer_id){
							listData.add(0, list.get(i));
						} else {
							listData.add(list.get(i));
						}
					}
					if(list.size() == number)
						myHandler.sendEmptyMessage(108);
				}
				if(listData.size() > 0)listAdapter.setHaveComment(true);
				// Message 5 redraws the list after the new answers are added.
				myHandler.sendEmptyMessage(5);
			}
		});
	}

	/**
	 *  创建回答视图Intent
	 * @param activityClass
	 * @param position
	 */
	private Intent createIntent(Class activityClass, int position){
		// The position indexes listData directly, with no header offset.
		Intent intent = new Intent(this, activityClass);
		// 传输数据
		Answ answer = (Answ)listData.get(position);
		// 是否为最佳答案
		if(bestAnswer == answer.answer_id)
			intent.putExtra("ISBESTANSWER", true);
		intent.putExtra("ANSWERID", answer.answer_id);
		intent.putExtra("ANSWERUNAME", answer.user_name);
		intent.putExtra("ANSWERUID", answer.uid);
		intent.putExtra("ANSWERCONTENT", answer.answer_content);
		intent.putExtra("PUBLISHNAME", question.user_name);
		intent.putExtra("ANSWERTIME", answer.add_time);
		// 获得图片文件
		String imageUrl = AdapterManager.getImageUrl(answer.attach);
		// 获得语音文件
		String audioUrl = AdapterManager.getAudioUrl(answer.attach);
		// 显示图片
		intent.putExtra("ANSWERIMAGE", imageUrl);
		// 播放语音
		intent.putExtra("ANSWERAUDIO", audioUrl);
		intent.putExtra("LISTINDEX", position);
		intent.putExtra("HASBEST", true);
		// HASBEST is false only when neither the question's best_answer nor the static bestAnswer
		// is positive; for example, 0 and 42 still give true.
		if(question.best_answer <= 0 && bestAnswer <= 0)
			intent.putExtra("HASBEST", false);
		return intent;
	}

	/**
	 *  视图内部消息处理
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 3:        // 加载历史消息
					loadHistory();
					listAdapter.notifyDataSetChanged();
					break;
				case 5:        // 刷新View
					listAdapter.notifyDataSetChanged();
					break;
				case MainUtils.INIT_LOAD_INFO:      	// 初始化视图
					// Attaching the adapter on first load happens here, after listData has been
					// filled.
					if(listAdapter != null)listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					break;
				case MainUtils.REMOVE_FOOT_VIEW:    	// 移除底部
					// The footer is only removed when present and the list already has an adapter.
					if(listView.getFooterViewsCount() > 0 && listView.getAdapter() != null)
						listView.removeFooterView(footerView.getView());
					break;
				case MainUtils.ADD_FOOT_VIEW:    	// 添加 底部点击加载历史消息
					// The count check keeps the footer from being added twice when several full
					// pages arrive.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView.getView());
					}
					break;
				case 107:		// 加载历史,底部动画
					footerView.onLoading();
					break;
				case 108:		// 正常
					footerView.onNormal();
					break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		Sys.initView(this, this);
		buttonAnsw.setOnClickListener(on_buttonAnsw_click);
		titleView = new TitleView(this, R.id.title_answer);
		titleView.getLeftButton().setOnClickListener(new ViewClickListener());
		footerView = new ListFooterView(this);
		// Without a passed question, the title first shows the name extra, and the question is
		// fetched by id; an id of 0 or a failed fetch closes the screen.
		if(question == null){
			Intent intent = getIntent();
			titleView.setTitleName(intent.getStringExtra("name"));

			if(ques_id != 0){
				dl = new DialogLoad(this,"加载中...");
				dl.show();
				Ques.getById(ques_id, new IDataModRes<Ques>(){
					@Override
					public void run(Ques data, String msg, int status) {
						if(status < 0){
							dl.close();
							Global.msg(msg);
							onBackPressed();
						} else {
							question = data;
							setInitView();
						}
					}});
			} else {
				onBackPressed();
			}
		} else {
			setInitView();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void setInitView(){
		// 准备回答问题
		if(question.my_answ_id > 0)
			buttonAnsw.setText("继续回答");
		// 自己不能回答自己 问题
		if(question.published_uid == Var.user.uid)
			viewBottom.setVisibility(View.GONE);
		// 设置问题标题
		String titleName = String.format(getResources().getString(R.string.answer_title_name), question.user_name);
		titleView.setTitleName(titleName);
		titleView.getRightImage().setImageResource(R.drawable.button_share_);
		titleView.getRightImage().setOnClickListener(new ViewClickListener());
		// 初始化RTPullListView
		listView = (RTPullListView) findViewById(R.id.answewr_listview);
		listData = new ArrayList();
		sex = question.sex;
		if(actI2 != null){
			// Passes the loaded question back to the source list at its recorded index.
			actI2.lve.update(actI2.index, question);
		}
		// 列表适配器初始化
		listAdapter = new NAnswerAdapter(this, listData, question);
		listAdapter.setBestAnswer(question.best_answer);
		// Also stored statically so other screens and onResume see the same best answer id.
		AnswerActivity.bestAnswer = question.best_answer;
		// 初始化数据
		initData();
		// 事件监听
		footerView.getView().setOnClickListener(new ViewClickListener());
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 按钮点击事件
	 */
	private class ViewClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Tapping the footer fetches the next page of answers.
			if(v == footerView.getView()){
				loadHistory();
			} else if(v == titleView.getLeftButton()){
				onBackPressed();
			} else if(v == titleView.getRightImage()){
				ShareDialog dialog = new ShareDialog(AnswerActivity.this, AnswerActivity.this, R.style.dialog);
				dialog.question = question;
				dialog.topic = null;
				dialog.show();
			}
		}
	}

	/**
	 * 列表点击打开回复视图
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has two header rows, so position 2 maps to listData index 0; positions 0
			// and 1 are skipped.
			if(position > 1){	// 排除二个头部布局点击事件
				// 打开答题视图
				Answ answ = (Answ) listData.get(position-2);
				// Opens the answer screen with the tapped answer and its id.
				ActAnsw.create(AnswerActivity.this, question, answ, answ.answer_id);
			}
		}
	}

	/**
	 *  来源列表及所在位置
	 */
	public static class actInfo{
		/**
		 * The source list and the row index, used in setInitView to update that row.
		 */
		ListViewEx<Ques> lve;
		int index;
		public actInfo(ListViewEx<Ques> listOwner, int index){
			this.lve = listOwner;
			this.index = index;
		}
	}
}
