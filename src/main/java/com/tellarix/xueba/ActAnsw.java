/*
 * Shows one answer with its comment list and a composer for replies. createIntent passes ques,
 * answ and answId through Sys.addIntentPara as a callback that sets them on the new activity.
 * initView builds the AnswerView and either goes straight to initData or first fetches the
 * question and answer by id. Send posts a new answer when answId is 0, and otherwise posts a
 * comment on that answer. initData builds a paged list whose onLoad requests comments by answId.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Answ;
import com.data.model.AnswComment;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.view.AnswerView;
import com.view.model.Answer_list_items;
import com.view.model.Comment_list_items;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.dialog.DialogLoad;

public class ActAnsw  extends  SysActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_answ);
	}
	/**
	 * The arguments are captured as finals and written onto the ActAnsw instance the callback
	 * receives, not stored as intent extras.
	 */
	public static Intent createIntent(Context cont, final Ques q, final Answ a, final long aid){
		Intent inte = new Intent(cont, ActAnsw.class);
		 		 Sys.addIntentPara(inte, new Ifunc1<ActAnsw>(){
					@Override
					public void run(ActAnsw res) {
						res.ques	= q;
						res.answ	= a;
						res.answId	= aid;
					}
				 });
		return inte;
	}
	public static void create(Context cont, Ques q, Answ a, long aid){
		cont.startActivity(createIntent(cont, q, a, aid));
	}
	Ques ques	= null;
	Answ answ	= null;
	/**
	 * answId 0 means there is no answer to comment on, so sending creates a new answer to ques
	 * instead.
	 */
	boolean  notLoad	= false;long answId	= 0;
	/**
	 * 返回得到程序
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		answerView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The text is read before the request, and the loading dialog is closed in both callbacks
	 * whatever the status.
	 */
	private void commit() {
		final DialogLoad upLoad = new DialogLoad(ActAnsw.this, "发送中...");
		upLoad.show();
		final String content = answerView.getEditString();
		if (answId == 0) {
			// 提交回答,新的，更新
			Answ.add(Var.user.uid, ques.question_id, content, answerView.getVoice(),answerView.getPhoth(), new IDataModRes<Answ>() {
				@Override
				public void run(Answ data, String msg, int status) {
					upLoad.close();
					if (status < 0) {
						Global.msg("发送失败!\r\n" + msg);
					} else {
						answerView.setEditString("");
						answerView.rerecord();
						answerView.clearFile();
						
						Answer_list_items viSec = new Answer_list_items(ActAnsw.this, data);
						viSec.hideCount();
						// A new answer is prepended as a list header with its count hidden,
						// without reloading the list.
						lv.lv.addHeaderView(viSec.getView());
					}
				}
			});
			// Set as soon as the request is issued, before its result is known.
			AnswerActivity.updateAnsw	= true;
		} else {
			// 评论
			AnswComment.add(Var.user.uid, answId, content, answerView.getPhoth(), answerView.getVoice(), new IDataRes() {
				@Override
				public void run(String data, String msg, int status) {
					upLoad.close();
					if (status < 0) {
						Global.msg("发送失败!\r\n" + msg);
					} else {

						answerView.setEditString("");
						answerView.rerecord();
						answerView.clearFile();
						
						// Reloads the comment list so the new comment appears.
						lv.initData();
					}
				}
			});
		}
	}
	AnswerView						answerView	= null;
	@XMLid(R.id.titleView)
	View 								titleView 	= null;
	@XMLid(R.id.textViewTitle)
	TextView 						textViewTitle	= null;
	@XMLid(R.id.listview1)
	ListView 						listview1	= null;
	@XMLid(R.id.viewAnswer)
	View 								viewAnswer	= null;
	ListViewMore <AnswComment>	lv;
	Sys.OnClickListener onSendClick	= new Sys.OnClickListener() {
		@Override
		public void run(View vi) throws Exception {
			answerView.hideBottom();
			// A uid below 1 means no logged-in user, so the login screen opens instead of sending.
			if (Var.user.uid < 1) {
				startActivity(new Intent(ActAnsw.this, LoginActivity.class));
				ActAnsw.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
			else
			{
				// With neither an answer nor a question there is nothing to post to.
				if (answId == 0 && ques == null)
					return;
				// At least one of voice, photo or text must be non-empty.
				if (answerView.getVoice().length() < 1&& answerView.getPhoth().length() < 1
						&& answerView.getEditString().equals("")) {
					Global.msg(ActAnsw.this.getResources().getString(R.string.edit_not_empty));
				} else {
					commit();
				}
			}

		}
	};

	@Override
	protected void initView() {
		Sys.initView(this, this);

		
		 answerView	= new AnswerView(this, R.id.viewAnswer);
		 answerView.getSend().setOnClickListener(onSendClick);
		
		// This holds only when ques is set, answId is non-zero and either answ is set or answId is
		// negative. E.g. ques set, answId 5, answ null: the fetch path runs.
		if ((answ != null || answId <=0) && ques != null && answId != 0)		initData();
		else {
			// "0" is sent when no question is known, leaving the lookup to answId.
			String quesId	= "0";
			if (ques!=null)	quesId	= ques.question_id + "";
			final DialogLoad dl	= new DialogLoad(this);
			dl.show();
			Ques.getQuesAndAnsw(quesId, answId + "", new IDataModRes<Ques.QuesAnsw>() {
				@Override
				public void run(Ques.QuesAnsw data, String msg, int status) {
					dl.close();
					if (status<0)	{
						// The screen cannot work without the data, so it closes and then shows the
						// message.
						finish();
						Sys.msg(msg);
					}else {
						ques	= data.ques;
						answ	= data.answ;
						// answId is taken from the fetched answer, so it may change from 0 here.
						if (answ!=null)	answId	= answ.answer_id;
						initData();
					}
				}
			});
		}
	}
	void	initData(){
		 lv	= new ListViewMore<AnswComment>(Comment_list_items.newListViewEx(this, listview1, answ, ques));
		 lv.onLoad	= new Runnable() {
			@Override
			public void run() {
				// Passes the current list size, lv.count and the list's result handler lv.mRes, so
				// each load asks for the next chunk.
				AnswComment.getListByAnswerId(answId, lv.size(), lv.count,lv.mRes);
			}
		};
		// Without an answer there are no comments, so the more button is hidden and nothing loads.
		if (answId==0)	lv.hideMoreBtn();
		else 			lv.initData();

	}
}
