/*
 * Builds a list whose row 0 is a header describing one question and whose later rows each show one
 * answer from the supplied list. The header lets the question's author delete a question with no
 * answers or invite friends to answer it. Answer rows let the author accept an answer directly or
 * after a Qzone share, and later thank answerers. Every acceptance goes through setBest, which on
 * server success updates AnswerActivity's static best id, the question and this adapter's
 * bestAnswer, then refreshes the list. getCount, getItem and getView share one offset: list
 * position p maps to listData index p-1.
 */
package com.alrebex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Answ;
import com.data.model.Ele;
import com.data.model.IDataRes;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.QQ;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.database.GradeCourse;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.dialog.Dialog_thanks;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.DateUtil;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/****
 * 答案列表适配器
 * */
public class NAnswerAdapter extends BaseAdapter{
		
	// 定义Context
		private Activity context = null;
		private LayoutInflater	inflater = null;;
		/**
		 * Raw list of answers; getView casts each element to Answ, and the header row has no entry
		 * in it.
		 */
		private List listData= null;
		/**
		 * Two view types so that a recycled convertView always matches the layout of the row it is
		 * rebound to.
		 */
		private final int  TYPE_COUNT = 2;
		final int TYPE_FIRST = 0;
		final int TYPE_OTHER = 1;
		/**
		 * Compared with each row's answer_id to mark the accepted answer; setBestAnswer and
		 * setBest write it.
		 */
		private long bestAnswer = 0; // 最佳答案
		public Ques question=null;
		/**
		 * Callers set this to false when there are no answers, which makes the header show its
		 * empty-state prompt panel.
		 */
		private boolean haveComment = true;
		private int currentType;
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the header; for example position 3 is an answer row bound to
			// listData index 2.
			return  position == 0 ? TYPE_FIRST : TYPE_OTHER;
		}
		
		public NAnswerAdapter(Activity context, List uris ,Ques question) {
			this.context = context;
			this.question = question;
			this.listData = uris;
			
			// The inflater is taken once from the activity and reused for both row layouts.
			inflater=context.getLayoutInflater();
		}

		public void setHaveComment(boolean haveComment) {
			this.haveComment = haveComment;
		}
		
		/**
		 * Does not refresh the list by itself; setBest calls notifyDataSetChanged right after it.
		 */
		public void setBestAnswer(long bestAnswer) {
			this.bestAnswer = bestAnswer;
		}

		/***
		 * 获取视图
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TitleView titleView;
			// Because getViewTypeCount returns 2, the ListView hands back a convertView of the
			// same type, so the tag casts below match.
			currentType = getItemViewType(position);
			if(currentType == TYPE_FIRST){
				if (convertView==null) {
					convertView=inflater.inflate(R.layout.answer_list_title, null);
					titleView=new TitleView();
					
					titleView.itemImage=(ImageView)convertView.findViewById(R.id.answer_list_title_image);
					titleView.itemContent=(TextView)convertView.findViewById(R.id.answer_list_title_content);
					titleView.itemGrade=(TextView)convertView.findViewById(R.id.answer_list_title_subject);
					titleView.itemHard=(TextView)convertView.findViewById(R.id.answer_list_title_hard);
					titleView.itemTime=(TextView)convertView.findViewById(R.id.answer_list_title_time);
					titleView.itemAudio = convertView.findViewById(R.id.viewPlaySound);
					titleView.itemHaveMessage=(LinearLayout)convertView.findViewById(R.id.answer_list_show_no_message);
					titleView.itemStatus = (LinearLayout)convertView.findViewById(R.id.answer_list_title_status);
					
					titleView.infoText = (TextView)convertView.findViewById(R.id.infoText);
					titleView.infoText2 = (TextView)convertView.findViewById(R.id.infoText2);
					
					titleView.textViewTit = (TextView)convertView.findViewById(R.id.textViewTit);
					titleView.viewInfo = convertView.findViewById(R.id.viewInfo);
					
					titleView.btnDel = convertView.findViewById(R.id.btnDel);
					
					// The acceptance hint banner starts hidden at inflation and is shown only
					// under the condition checked below.
					titleView.viewInfo.setVisibility(View.INVISIBLE);
					
					convertView.setTag(titleView);
				}else{
					titleView=(TitleView)convertView.getTag();
				}
				
				// The header is filled only when a question was supplied; otherwise the bare
				// inflated layout is returned.
				if(question != null)
				{
					// 是作者的状态变即时采纳
					if(Var.user.uid == question.published_uid && listData.size() > 0 && question.best_answer == 0)
					{
						// Shown when the viewer wrote the question, at least one answer exists and
						// none has been accepted yet.
						titleView.viewInfo.setVisibility(View.VISIBLE);
						titleView.textViewTit.setText("[及时采纳]随机返还；[采纳&分享]全部返还");
					}
					
					// 显示删除按钮
					if(Var.user.uid == question.published_uid && listData.size() == 0)
						titleView.btnDel.setVisibility(View.VISIBLE);
					else
						titleView.btnDel.setVisibility(View.GONE);
					
					// The listener is attached on every bind, but the button is only visible to
					// the author of a question with no answers.
					titleView.btnDel.setOnClickListener(new Sys.OnClickListener() {
						@Override
						public void run(View v) throws Exception {
							// Deletion runs in steps: confirm dialog, close it, show a loading
							// dialog, then call Ques.del with the user and question id.
							final DialogInput di = new DialogInput(context);
							di.show("确定要删除此问题?", null, null, new Sys.OnClickListener(){

								@Override
								public void run(View p1) throws Exception {
									
									di.close();
									
									final DialogLoad loadDialog = new DialogLoad(context, "删除中...");
									loadDialog.show();
									Ques.del(Var.user.uid, question.question_id, new IDataRes(){
											@Override
											public void run(String json, String msg, int code) {
												loadDialog.close();
												Sys.msg(msg);
												// A negative code means the delete failed: the
												// message is shown and the activity stays open;
												// otherwise the activity is finished.
												if(code < 0) return;
												if(context instanceof Activity)
												{
													context.finish();
												}
											}
										});
								 }
							});
						}
					});
					
					if(haveComment)
					{
						// With answers present the empty-state panel is hidden and none of its
						// texts are set.
						titleView.itemHaveMessage.setVisibility(View.GONE);
					}
					else
					{
						// The author gets an invite text whose second line opens a share dialog;
						// other viewers get only a waiting message.
						if(Var.user.uid == question.published_uid)
						{
							titleView.infoText.setText("学霸都去哪了？喊他过来答题吧！");
							
							titleView.infoText2.setText("邀请好友回答");
							titleView.infoText2.setOnClickListener(new Sys.OnClickListener(){

									@Override
									public void run(View v) throws Exception {
										// The share dialog is given the question and no topic.
										ShareDialog dialog = new ShareDialog(context, context, R.style.dialog);
										dialog.type = true; // 分享朋友
										dialog.question = question;
										dialog.topic = null;
										dialog.show();
										
									}});
						}
						else 
						{
							titleView.infoText.setText("等你等的好焦急，学霸快来帮帮我吧~");
						}
						titleView.itemHaveMessage.setVisibility(View.VISIBLE);
						// sex 为 1 时显示男生图片
						if(question.sex == 1)
							((ImageView)titleView.itemHaveMessage.getChildAt(0)).setImageResource(R.drawable.no_content_boy);
					}
					AdapterManager.setTextViewContent(question.question_content, titleView.itemContent); //最新问题内容
					// 显示悬赏
					if(question.donation >0)
					{
						// The reward label appears only when the donation is positive.
						titleView.itemHard.setVisibility(View.VISIBLE);
					}
					else
					{
						titleView.itemHard.setVisibility(View.GONE);
					}
					// 显示是否解决
					if(question.best_answer != 0)
					{
						// itemStatus holds an icon at child 0 and a text at child 1; a solved
						// question hides the icon and shows green solved text.
						titleView.itemStatus.getChildAt(0).setVisibility(View.GONE);
						titleView.itemStatus.getChildAt(1).setVisibility(View.VISIBLE);
						((TextView)titleView.itemStatus.getChildAt(1)).setText("已解决");
						((TextView)titleView.itemStatus.getChildAt(1)).setTextColor(Color.rgb(0x55, 0x80, 0x4c));
					}
					else
					{
						// Unsolved questions show the total reward; for example integral "20" and
						// donation 5 give "25".
						String val = Integer.toString(Var.toInt(question.integral) + question.donation);
						titleView.itemStatus.getChildAt(0).setVisibility(View.VISIBLE);
						titleView.itemStatus.getChildAt(1).setVisibility(View.VISIBLE);
						((ImageView)titleView.itemStatus.getChildAt(0)).setImageResource(R.drawable.question_item_gold2);
						((TextView)titleView.itemStatus.getChildAt(1)).setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
						((TextView)titleView.itemStatus.getChildAt(1)).setText(val);
					}
					DateUtil.setTime(titleView.itemTime, question.add_time);
					titleView.itemGrade.setVisibility(View.VISIBLE);
					// Grade name and course name are joined with no separator.
					titleView.itemGrade.setText(GradeCourse.getGradeName(question.grade_id)+""+GradeCourse.getCourseName(question.subject_id));
					Ele.setImage(question.getImage(), titleView.itemImage, context);
					
					// The audio control is rebound on every call, so a recycled header plays this
					// question's audio.
					PlaySoundView.initPlay(context, question.getAudio(), titleView.itemAudio);
				}
			}
			
			if(currentType == TYPE_OTHER){
				AnswerView answerView;
				if (convertView==null) {
					// Inflated against the parent without attaching so the list's layout params
					// apply to the row.
					convertView=inflater.inflate(R.layout.answer_list_items, parent, false);
					answerView=new AnswerView();
					
					answerView.itemIcon=(ImageView)convertView.findViewById(R.id.answer_list_icon);
					answerView.itemImage=(ImageView)convertView.findViewById(R.id.answer_list_image);
					answerView.itemAudio = convertView.findViewById(R.id.viewPlaySound);
					answerView.itemName=(TextView)convertView.findViewById(R.id.answer_list_name);
					answerView.itemContent=(TextView)convertView.findViewById(R.id.answer_list_content);
					answerView.itemTime=(TextView)convertView.findViewById(R.id.answer_list_time);
					answerView.itemComment=(TextView)convertView.findViewById(R.id.answer_list_comment);
					answerView.itemBestStatus=(ImageView)convertView.findViewById(R.id.answer_best_status);
					answerView.itemAge=(TextView)convertView.findViewById(R.id.answer_list_age);
					answerView.itemAccept=(RelativeLayout)convertView.findViewById(R.id.answer_list_accept);
					answerView.accept_icon=(TextView)convertView.findViewById(R.id.accept_icon);
					answerView.accept_text=(TextView)convertView.findViewById(R.id.accept_text);
					answerView.itemShare=(RelativeLayout)convertView.findViewById(R.id.answer_list_share_accept);
					answerView.view_comment = convertView.findViewById(R.id.view_comment);
					
					convertView.setTag(answerView);
				}else{
					answerView=(AnswerView)convertView.getTag();
				}
				// Minus one skips the header row.
				final Answ temp = (Answ) listData.get(position-1);
				// 昵称  头像处理
				AdapterManager.setAge(temp.verified, Global.getAge(temp.birthday), temp.sex, answerView.itemAge, answerView.itemIcon);
				Ele.setAvatar(temp.avatar_file, answerView.itemIcon, "max");
				
				// Tapping the avatar opens the profile of the answer's author.
				answerView.itemIcon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View p1) {
						ActivityPeople.create(context, temp.uid);
					}
				});
				
				Ele.setImage(temp.getImage(), answerView.itemImage, context);
				
				// Accept and accept-and-share buttons appear only while no answer is accepted and
				// only for the question's author; each gets an OnClick carrying this answer's id.
				if(bestAnswer == 0)
				{
					if(question.published_uid == Var.user.uid)// 作者显示采纳 0 表示没有被采纳
					{
					 	answerView.itemAccept.setVisibility(View.VISIBLE);
					 	answerView.itemShare.setVisibility(View.VISIBLE);
					 	((TextView)answerView.itemShare.getChildAt(0)).setText("采纳&分享");
					 	answerView.itemAccept.setOnClickListener(new OnClick(temp.answer_id, false));
					 	answerView.itemShare.setOnClickListener(new OnClick(temp.answer_id, true));
					}
					else
					{
						answerView.itemAccept.setVisibility(View.GONE);
						answerView.itemShare.setVisibility(View.GONE);
					}
				}
				else // 已有最佳答案
				{
					answerView.itemAccept.setVisibility(View.GONE);
					answerView.itemShare.setVisibility(View.GONE);
				}
				// 显示最佳答案标志
				if(bestAnswer == temp.answer_id)
				{
					// The else branch clears the marker, which matters when a recycled row
					// previously showed the best answer.
					answerView.itemBestStatus.setBackgroundResource(R.drawable.question_accept);
				}
				else
					answerView.itemBestStatus.setBackgroundResource(0);
				
				// After acceptance, the author sees the accept slot reused as a thank button on
				// every answer not yet thanked, its icon and text replaced.
				if(bestAnswer > 0 && temp.is_thank == 0 && question.published_uid == Var.user.uid)
				 {// 判断显示 感谢回答者按钮
					answerView.itemAccept.setVisibility(View.VISIBLE);
					answerView.accept_icon.setBackgroundResource(R.drawable.pic_btn_like);
					answerView.accept_text.setText("感谢");
					answerView.itemAccept.setOnClickListener(new Sys.OnClickListener(){
							@Override
							public void run(View p1) throws Exception {
								
								Dialog_thanks dt = new Dialog_thanks(context);
								// Once the thank completes the list is refreshed so the row
								// re-reads is_thank.
								dt.onThank = new Runnable(){

									@Override
									public void run() {
										notifyDataSetChanged();
									}};
								// The best answer gets a different thank-you message from the
								// other answers.
								if(bestAnswer == temp.answer_id)
									dt.show(temp, "谢谢你解答我的难题");
								else 
									dt.show(temp, "谢谢你帮助了我");
							}
						});
				 }
				
				// Runs last, so it overrides every earlier visibility choice: the author's own
				// answers never show accept, share or thank.
				if(question.published_uid == temp.uid) // 如果是本人回答的则不能采纳
				{
					answerView.itemAccept.setVisibility(View.GONE);
					answerView.itemShare.setVisibility(View.GONE);
				}
				
				answerView.itemName.setText(temp.user_name);
				AdapterManager.setTextViewContent(temp.answer_content, answerView.itemContent); 
				DateUtil.setTime(answerView.itemTime, temp.add_time);
				// Concatenating with an empty string turns the numeric count into text.
				answerView.itemComment.setText(temp.comment_count+"");
				
				PlaySoundView.initPlay(context, temp.getAudio(), answerView.itemAudio);
				
				// The comment area opens a selection dialog for this question and answer pair.
				answerView.view_comment.setOnClickListener(new Sys.OnClickListener(){
						@Override
						public void run(View v) throws Exception {
							DialogSelect dialogSelect = new DialogSelect(context);
							dialogSelect.showQuesAnsw(question.question_id, temp.answer_id);
						}});
			}
			
			return convertView;
		}
		
		/**
		 * Sends the acceptance for the current user, whose uid is sent as a string, behind a
		 * loading dialog that is closed before the result is read.
		 */
		private void setBest(final long answerId, final boolean share){
			
			String strUid = new StringBuilder().append(Var.user.uid).toString();
			final DialogLoad load = new DialogLoad(context, "采纳中...");
			load.show();
			Answ.setBest(strUid, answerId, share, new IDataRes(){

					@Override
					public void run(String json, String msg, int code) {

						load.close();
						if(code == 0)
						{
							// All three copies of the best id are updated so the header and every
							// answer row agree after the refresh.
							AnswerActivity.bestAnswer = answerId;
							question.best_answer = answerId;
							setBestAnswer(answerId);
							notifyDataSetChanged();
							
							// Sharing always promises a full coin refund; a plain accept reads the
							// response body, where "true" means the random refund was won.
							if(share)
								Global.msg("采纳并分享，会返还所有金币哦");
							else
								if(json.equals("true"))
								Global.msg("您太幸运了，及时采纳会有一定几率返还金币哦");
								else
									Global.msg("再接再厉，及时采纳会有一定几率返还金币哦");
						}
						else
							Global.msg(msg);
						
					}
			});
		}

		/**
		 * Per-row click handler: a plain accept asks for confirmation first, while the share path
		 * posts to Qzone and accepts only after a successful share.
		 */
		private class OnClick implements View.OnClickListener
		{
			private long answerId = 0;
			private boolean share = false;

			public OnClick(long answerId, boolean share)
			{
				this.answerId = answerId;
				this.share = share;
			}
			@Override
			public void onClick(View v)
			{
				if(!share)
				{
					final DialogInput di = new DialogInput(context);
					di.show("确定采纳此答案?", null, null, new Sys.OnClickListener(){

						@Override
						public void run(View p1) throws Exception {
							di.close();
							setBest(answerId, share);
						}
					});
				}
				else 
				{
					// A fresh QQ helper is created and initialised with the activity on each share
					// click.
					QQ qqMain = new QQ();
					qqMain.init(context);
					Bundle params = paramsQzone(question.question_id, question.question_content, question.getImage());
					doShareToQzone(qqMain, params, answerId);
				}
			}
		}


		// 分享到QQ空间
		private Bundle paramsQzone(long question_id, String content ,String path){
			// Content longer than 590 characters is cut to its first 590, so a 700-character
			// question sends 590; an empty or null image path falls back to the share_apk_imageUrl
			// resource.
			Bundle params = new Bundle();
			if(content.length() > 590)
				content = content.substring(0, 590);
			if(path == null || path.length() < 1)
				path = context.getResources().getString(R.string.share_apk_imageUrl);

			params.putInt("req_type", 1);
			params.putString("title", context.getResources().getString(R.string.tip_share_accept));
			params.putString("summary", content);
			// The link points at the question page under HttpUtils.mainUrl.
			params.putString("targetUrl", HttpUtils.mainUrl+"question/"+question_id);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(path);
			params.putStringArrayList("imageUrl", imageUrls);

			return params;
		}

		// 调用分享到QQ空间
		private void doShareToQzone(QQ qq, final Bundle params, final long answerId){

			// The share call runs on a new thread; only a completed share whose response
			// parseString maps to 0 accepts the answer, any other result shows a failure toast,
			// and cancel or error do nothing.
			new Thread(new Runnable(){

					@Override
					public void run() {
						qq.mTencent.shareToQzone(context, params, new IUiListener(){

								@Override
								public void onCancel() {
								}

								@Override
								public void onComplete(Object resp) {
									if(WXEntryActivity.parseString(resp.toString()) == 0)
										setBest(answerId, true);
									else
										Global.showToast(context.getResources().getString(R.string.share_failed));
								}

								@Override
								public void onError(UiError arg0) {
								}

						});}}).start();
		}

		/****
		 * 头部数据类
		 * */
		static class TitleView{
			/**
			 * Holder for the header row, filled once at inflation and kept in the view tag.
			 */
			ImageView itemImage;// 图片
			View  itemAudio; // 播放声音控件
			TextView itemContent;// 内容
			TextView itemGrade;// 年级和课程 显示
			TextView itemHard;//  难度 悬赏
			TextView itemTime;// 添加时间
			LinearLayout itemHaveMessage;// 是否有答案的标志
			LinearLayout itemStatus;// 是否解决的标志
			TextView infoText, infoText2; //显示提示内容
			/**
			 * textViewTit and viewInfo form the acceptance hint banner; btnDel is the delete
			 * button.
			 */
			TextView textViewTit;
			View viewInfo;
			View btnDel;
		}
		
		/****
		 * 答案数据类
		 * */
		static class AnswerView{
			/**
			 * Holder for an answer row, filled once at inflation and kept in the view tag.
			 */
			ImageView itemIcon;// 头像图片
			ImageView itemImage;// 图片
			View  itemAudio; // 播放声音控件
			TextView itemName;// 用户名
			TextView itemContent;// 内容
			TextView itemTime;// 添加时间
			TextView itemComment;// 评论
			ImageView itemBestStatus;// 是否为最佳答案
			TextView itemAge;// 年龄和性别
			/**
			 * The same slot serves as the accept button before acceptance and as the thank button
			 * afterwards.
			 */
			RelativeLayout itemAccept;// 采纳/感谢
			TextView accept_icon;// 采纳/感谢图标
			TextView accept_text;// 采纳/感谢文字
			RelativeLayout itemShare; // 采纳&分享
			View view_comment;
		}

		@Override
		public int getCount() {
			// One extra row for the header, so three answers give four rows; a null list gives
			// zero rows, not even the header.
			return listData == null ? 0 : listData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 (the header) and a null list yield null; other positions map to index
			// p-1.
			return listData != null && position > 0 ? listData.get(position - 1) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the row id.
			return position;
		}

}
