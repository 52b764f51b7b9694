/*
 * Shows the comments on one answer as a paged list and lets the signed-in user post a new comment
 * with text, a photo or a voice clip. create and createIntent put the answer and its id in static
 * fields, and onCreate copies them into instance fields. When no answer object was passed,
 * onCreate first fetches the answer by id behind a loading dialog and builds the list only after
 * that succeeds. loadData asks the server for the next page, starting at the number of comments
 * already loaded. commit posts the new comment and then calls loadData again.
 */
package com.alrebex.activity.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.data.model.Answ;
import com.data.model.AnswComment;
import com.data.model.IDataListRes;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.AnswerView;
import com.tellarix.xueba.view.LoadMoreView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.TitleView;
import com.view.model.Comment_list_items;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.dialog.DialogLoad;

import java.util.ArrayList;

public class QuesCommentActivity extends SysActivity{
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Writes the loaded comment count back onto the shared answer so the caller's view can
		// show it; only a count above the server value is written, so pages not loaded yet never
		// lower it.
		if(answ_!=null&&lve!=null&&lve.count()>answ_.comment_count)
			answ_.comment_count = lve.count();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		finish();
	}
	/**
	 * Page size for loadData. A reply shorter than this ends paging; for example, 7 results for a
	 * request of 10 hide the load-more row.
	 */
	public static final int count =10;
	// Answer handed over from createIntent to the next onCreate
	static Answ answ_= null;
	/**
	 * Used when answ_ is null: onCreate then fetches the answer by this id.
	 */
	static long answId_ = 0;
	public static void create(Activity act,Answ an,long aid){
		act.startActivity(createIntent(act,an,aid));
		act.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	public static Intent createIntent(Context act,Answ an,long aid){
		// Stops any sound that is playing before the comment screen opens.
		PlaySoundView.stopInstance();
		Intent intent=new Intent(act,QuesCommentActivity.class);
		// Each call overwrites both statics, so onCreate reads the values from the latest
		// createIntent call.
		answ_=an;
		answId_ = aid;
		return intent;
	}
	AnswerView answerView = null;
	Answ answ = null;
	long answId = 0;
	LoadMoreView loadMore;
	ListViewEx<AnswComment> lve;
	/**
	 * A uid below 1 counts as not signed in and opens the login screen instead. Otherwise at least
	 * one of voice, photo or text must be non-empty before commit runs.
	 */
	Sys.OnClickListener onSendClick= new Sys.OnClickListener() {

			public void run(View v)  throws Exception{
				answerView.hideBottom();
				if(Var.user.uid < 1){
					startActivity(new Intent(QuesCommentActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}else if(answerView.getVoice().length()<1&&
						answerView.getPhoth().length()<1&&
						answerView.getEditString().equals("")){
					Global.msg(getResources().getString(R.string.edit_not_empty));
				}else
					commit();
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.comment_activity);
		// Copies the values out of the statics, which a later createIntent call could overwrite.
		answ = answ_;
		answId = answId_;
		if(answ!=null){
			String titleName = String.format(getResources().getString(R.string.comment_title_name), answ.user_name);
			new TitleView(this, R.id.title_comment).showLetButton(titleName);
		}
		answerView = new AnswerView(this,R.id.comment_message_layout);
		// comment_listview here is the field that initView assigns.
		loadMore = new LoadMoreView(comment_listview);
		loadMore.mainView.setOnClickListener(new Sys.OnClickListener() {

			public void run(View v)  throws Exception{
				loadData();
			}

		});
		// Until this fetch succeeds, answ stays null and loadData returns early, so taps on
		// load-more do nothing. If the fetch fails, only the message is shown and no list is
		// built.
		if(answ==null){
			final DialogLoad dl = new DialogLoad(this, "加载中...");
			dl.show();
			Answ.getById(answId,new IDataModRes<Answ>() {

				public void run(Answ data, String msg, int status) {
					dl.close();
					if(status < 0)
						Global.msg(msg);
					else{
						answ = data;
						// Replaces the handed-over id with the id carried by the fetched answer.
						answId = answ.answer_id;
						String titleName = String.format(getResources().getString(R.string.comment_title_name), answ.user_name);
						new TitleView(QuesCommentActivity.this, R.id.title_comment).showLetButton(titleName);
						lve = Comment_list_items.newListViewEx(QuesCommentActivity.this,comment_listview,answ,null);
						loadData();
					}
				}
			});
		}else{
			lve = Comment_list_items.newListViewEx(this,comment_listview,answ,null);
			loadData();
		}
		answerView.getSend().setOnClickListener(onSendClick);
		answerView.hideVoiceButton();
	}

	private void commit(){
		final DialogLoad upLoad = new DialogLoad(this, "发送中...");
		upLoad.show();
		String content = answerView.getEditString();
		// content may be an empty string when a photo or voice clip is sent instead.
		AnswComment.add(Var.user.uid, answId, content,answerView.getPhoth(),answerView.getVoice(),new IDataRes() {

			public void run(String data, String msg, int status) {
				upLoad.close();
				if(status < 0)
					Global.msg("发送失败!\r\n"+msg);
				else{
					// The inputs are reset only on success, so a failed send keeps the draft for
					// another try.
					answerView.setEditString("");
					answerView.rerecord();
					answerView.clearFile();
					// Requests the page that starts at the current list count; for example, with
					// 10 comments loaded it asks from offset 10.
					loadData();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to answerView before the base class sees them.
		answerView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}


	void loadData(){
		// The isLoading check stops a second request for the same offset while one is still
		// pending.
		if(answ==null||loadMore.isLoading)
			return;
		loadMore.show();
		loadMore.loadStart();
		// The offset is the number of comments already in the list; a negative count is clamped to
		// 0.
		int pos = lve.count();
		if(pos<0)
			pos = 0;
		AnswComment.getListByAnswerId(answId, pos, count, new IDataListRes<AnswComment>() {

			public void run(ArrayList<AnswComment> list, String msg, int status) {
				loadMore.loadStop();
				if(status < 0)
					Global.msg(msg);
				else{
					lve.addList(list);
					if(list.size()<count)
						loadMore.hide();
				}
			}
		});
	}
	View title_comment = null;
	View comment_message_layout = null;
	ListView comment_listview = null;
	@Override
	protected void initView() {
		title_comment = findViewById(R.id.title_comment);
		comment_message_layout = findViewById(R.id.comment_message_layout);
		comment_listview = (ListView) findViewById(R.id.comment_listview);
	}
}
