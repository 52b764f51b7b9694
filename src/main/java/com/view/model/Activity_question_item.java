/*
 * Renders rows of a question list and keeps their timestamps fresh. showItem returns the binding
 * rule: it fills the cached holder views from a Ques and attaches tap handlers for sharing and for
 * the asker's profile. newListViewEx builds the list with that rule, opens the answer screen when
 * a row is tapped, and starts updateTime. updateTime is a Handler loop that every minute rewrites
 * the time text of each bound row and then refreshes the list. Rows reach their views through the
 * holder stored as the row's tag, so the binding rule and the time loop both depend on that tag.
 */
package com.view.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Ques;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.activity.main.AnimCommon;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.database.GradeCourse;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.DateUtil;

//////////////////////////////////////////////////////////////////////////////
// 问题列表公用组件
public class Activity_question_item {
	RelativeLayout question_item_title=null;
	ImageView question_item_icon=null;
	TextView question_item_name=null;
	TextView question_item_age=null;
	TextView question_item_time=null;
	RelativeLayout question_item_middle=null;
	ImageView question_item_image=null;
	RelativeLayout question_item_report=null;
	View viewPlaySound=null;
	TextView question_item_content=null;
	LinearLayout question_item_status=null;
	ImageView question_item_status_image=null;
	TextView question_item_status_text=null;
	TextView question_item_answernum=null;
	TextView question_item_subject=null;
	TextView question_item_hard=null;
	View viewQuesEx;
	TextView textViewFried;
	/**
	 * Child views are resolved once per inflated row; the view must come from the question item
	 * layout.
	 */
	public Activity_question_item(View vi) {
		viewQuesEx=vi.findViewById(R.id.viewQuesEx);
		question_item_title=(RelativeLayout)vi.findViewById(R.id.question_item_title);
		question_item_icon=(ImageView)vi.findViewById(R.id.question_item_icon);
		question_item_report=(RelativeLayout)vi.findViewById(R.id.question_item_report);
		question_item_name=(TextView)vi.findViewById(R.id.question_item_name);
		question_item_age=(TextView)vi.findViewById(R.id.question_item_age);
		question_item_time=(TextView)vi.findViewById(R.id.question_item_time);
		question_item_middle=(RelativeLayout)vi.findViewById(R.id.question_item_middle);
		question_item_image=(ImageView)vi.findViewById(R.id.question_item_image);
		viewPlaySound=vi.findViewById(R.id.viewPlaySound);
		question_item_content=(TextView)vi.findViewById(R.id.question_item_content);
		question_item_status=(LinearLayout)vi.findViewById(R.id.question_item_status);
		question_item_status_image=(ImageView)vi.findViewById(R.id.question_item_status_image);
		question_item_status_text=(TextView)vi.findViewById(R.id.question_item_status_text);
		question_item_answernum=(TextView)vi.findViewById(R.id.question_item_answernum);
		question_item_subject=(TextView)vi.findViewById(R.id.question_item_subject);
		question_item_hard=(TextView)vi.findViewById(R.id.question_item_hard);
		textViewFried=(TextView)vi.findViewById(R.id.textViewFried);
	}
	// 问题item显示规则
	public static ListViewEx.IListViewItem<Ques> showItem(final Activity act) {
		ListViewEx.IListViewItem<Ques> rule=new ListViewEx.IListViewItem<Ques>() {
			@Override public View run(final ListViewEx<Ques> lve,View vi,final int index) 
			{
				// The view is inflated with the list's own activity and tagged with its holder;
				// the time loop also casts this tag.
				if (vi==null) {
					vi=LayoutInflater.from(lve.getActivity()).inflate(R.layout.activity_question_item,null);
					vi.setTag(new Activity_question_item(vi));
				}
				Activity_question_item m=(Activity_question_item) vi.getTag();
				final Ques dat=lve.get(index);
				// The age text and the icon styling are chosen from verified, the age computed
				// from birthday, and sex.
				AdapterManager.setAge(dat.verified,Global.getAge(dat.birthday),dat.sex,m.question_item_age,m.question_item_icon);
				m.question_item_name.setText(dat.user_name);
				DateUtil.setTime(m.question_item_time,dat.add_time);
				m.question_item_answernum.setText(""+dat.answer_count); // 回答数
				m.question_item_subject.setText(GradeCourse.getGradeName(dat.grade_id)+GradeCourse.getCourseName(dat.subject_id));
				Ele.setAvatar(dat.avatar_file,m.question_item_icon,"max");
				Ele.setImage((dat.getImage()),m.question_item_image,act);
				AdapterManager.setTextViewContent(dat.question_content,m.question_item_content);
				PlaySoundView.initPlay(act,dat.getAudio(),m.viewPlaySound);
				// A nonzero best_answer marks the question solved: the coin image is hidden and
				// "已解决" is shown in green.
				if (dat.best_answer!=0) {
					m.question_item_status_image.setVisibility(View.GONE);
					m.question_item_status_text.setTextColor(Color.rgb(0x55,0x80,0x4C)); 
					m.question_item_status_text.setText("已解决");
				} 
				else {
					m.question_item_status_image.setVisibility(View.VISIBLE);
					m.question_item_status_image.setImageResource(R.drawable.question_item_gold2);
					// The reward is integral parsed as an int plus donation; for example integral
					// "20" and donation 5 shows "25" in grey.
					String val=""+(Var.toInt(dat.integral)+dat.donation);
					m.question_item_status_text.setTextColor(Color.rgb(0xAA,0xAA,0xAA));
					m.question_item_status_text.setText(val);
				}
				// The extra tag appears only for a positive donation and is hidden otherwise,
				// because a reused row may still show it.
				if (dat.donation>0) {
					m.question_item_hard.setVisibility(View.VISIBLE);
				} 
				else {
					m.question_item_hard.setVisibility(View.GONE);
				}
				setTextFriend(dat, m.textViewFried);
				// 设置点击打开
				Global.setOnTouchClick(m.viewQuesEx,new Sys.OnClickListener() {
					@Override public void run(View vi) throws Exception {
						ShareDialog dialog=new ShareDialog(act,act,R.style.dialog);
						dialog.question=dat;
						dialog.topic=null;
						dialog.show();
						// The row is redrawn right after the share dialog opens.
						lve.update(index);
					}
				});
				Global.setOnTouchClick(m.question_item_icon,new Sys.OnClickListener(){
					@Override public void run(View vi) throws Exception {
						// Tapping the avatar opens the profile of the user who published the
						// question.
						ActivityPeople.create(act,dat.published_uid);
					}
				});
				return vi;
			}
		};
		return rule;
	}

	// 设置朋友/粉/关注标志
	public static void setTextFriend(Ques dat,TextView textViewFried) {
		// The label is made visible first and hidden only when neither flag is set, so a reused
		// row never keeps a stale state.
		textViewFried.setVisibility(View.VISIBLE);
		// Both flags give "朋友", is_fan alone gives "粉丝", and is_follow alone gives "关注"; for
		// example is_fan 1 and is_follow 0 shows "粉丝".
		if (dat.is_fan>0 && dat.is_follow>0) { 
			textViewFried.setText("朋友");
		}
		else if (dat.is_fan>0) {
			textViewFried.setText("粉丝");
		}
		else if (dat.is_follow>0) {
			textViewFried.setText("关注");
		}
		else {
			textViewFried.setVisibility(View.GONE);
		}
	}

	// 更新时间
	static void updateTime(final Handler hand,final ListViewEx<Ques> lve) {
		// Each run happens 60 000 ms after it is scheduled, so the first refresh comes one minute
		// after the list is built.
		hand.postDelayed(new Runnable() {
			@Override public void run() {
				// Once the list's activity is destroyed the refresh ends, letting the closed screen go.
				if (lve.getActivity().isDestroyed()) return;
				for (int i=0;i<lve.getView().length;i++) {
					ListViewEx.ListItem li=lve.getView()[i];
					// Empty slots, slots with no view, and slots with a negative index are
					// skipped, because they have no bound question.
					if (li==null) continue;
					View v=li.itemView;
					if (v==null) continue;
					if (li.index<0) continue;
					Activity_question_item m=(Activity_question_item) v.getTag();
					// Only the time text is recomputed from add_time; the other row fields stay
					// untouched.
					DateUtil.setTime(m.question_item_time,lve.get(li.index).add_time);
				}
				lve.update();
				// Rescheduling itself keeps the refresh running every minute while the activity lives.
				updateTime(hand,lve); // 递归
			}
		},1000*60); // 1分钟更新
	}

	// 公用列表显示
	public static ListViewEx<Ques> newListViewEx(final Activity act,Object lv) {
		// The Handler is created with no arguments, so it binds to the calling thread's Looper;
		// call this on a thread that has one.
		final ListViewEx<Ques> lve=new ListViewEx<Ques>(act,lv,showItem(act));
		final Handler hand=new Handler();
		// Every list built here starts its own refresh loop.
		updateTime(hand,lve);		
		lve.onItemClick=new ListViewEx.IListItem() {
			public void run(int index,View vi) throws Exception {
				Activity_question_item tag=(Activity_question_item)vi.getTag();
				Ques dat=lve.get(index);
				
				// The list and row index go to the answer screen inside actInfo, together with the
				// question id.
				Intent intent = AnswerActivity.createIntent(act,dat.question_id,null,new AnswerActivity.actInfo(lve,index));
	        	AnimCommon.set(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	        	act.startActivity(intent);
			}
		};
		return lve;
	}
}
