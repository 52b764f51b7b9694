/*
 * Builds and fills the row view for one answer, and the same layout for a single answer or
 * question. showItem returns a rule that ListViewEx calls for each row: it inflates the layout
 * only when no view is passed in, keeps an Answer_list_items holder in the view's tag, and refills
 * the holder's widgets from the GAnswer at that index on every call. newListViewEx puts a topic
 * header above the list, wraps the ListView with that rule, and opens the comment screen when a
 * row is clicked. The Answ and Ques constructors each inflate their own view, bind it through
 * initView and fill it once; getView returns that view.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Answ;
import com.data.model.Ele;
import com.data.model.GAnswer;
import com.data.model.Ques;
import com.data.model.Topic;
import com.data.model.WebFile;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.activity.group.ActivityTopicComment;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.util.DateUtil;

/**回答列表对象*/
public class Answer_list_items {
	/**名字的面板*/
	@XMLid(R.id.answer_name_panel)
	RelativeLayout answer_name_panel = null;
	/**用户头像*/
	@XMLid(R.id.answer_list_icon)
	ImageView answer_list_icon = null;
	/**用户名称*/
	@XMLid(R.id.answer_list_name)
	TextView answer_list_name = null;
	/**用户的年龄*/
	@XMLid(R.id.answer_list_age)
	TextView answer_list_age = null;	
	/**关注的按钮*/
	@XMLid(R.id.textViewFried)
	TextView textViewFried = null;
	/**回答时间*/
	@XMLid(R.id.answer_list_time)
	TextView answer_list_time = null;
	/**评论*/
	@XMLid(R.id.view_comment)
	LinearLayout view_comment = null;
	/**
	 * Comment count text, filled from comment_count, or from answer_count in the Ques constructor.
	 */
	@XMLid(R.id.answer_list_comment)
	TextView answer_list_comment = null;
	
	@XMLid(R.id.answer_list_title)
	RelativeLayout answer_list_title = null;
	@XMLid(R.id.user_name_panel2)
	LinearLayout user_name_panel2 = null;
	/**分割线*/
	@XMLid(R.id.answer_line)
	LinearLayout answer_line = null;
	
	/**播放语音的控件*/
	@XMLid(R.id.viewPlaySound)
	View viewPlaySound = null;
	/**回答内容*/
	@XMLid(R.id.answer_list_content)
	TextView answer_list_content = null;
	/**回答的图片*/
	@XMLid(R.id.answer_list_image)
	ImageView answer_list_image = null;
	/**采纳*/	
	@XMLid(R.id.answer_list_share_accept)
	RelativeLayout answer_list_share_accept = null;
	@XMLid(R.id.answer_list_accept)
	RelativeLayout answer_list_accept = null;
	@XMLid(R.id.accept_icon)
	TextView accept_icon = null;
	@XMLid(R.id.accept_text)
	TextView accept_text = null;
	
	
	@XMLid(R.id.answer_best_status)
	ImageView answer_best_status = null;

	/**
	 * Root view inflated by the Answ and Ques constructors; it stays null for holders made with
	 * the view-only constructor, so getView returns null for them.
	 */
	View viewAnswer_list_item = null;

	/**列表项的显示规则, 重复使用已有的View*/
	public static IListViewItem<GAnswer> showItem(final Activity act,final Topic topi){
		IListViewItem<GAnswer> rule = new IListViewItem<GAnswer>() {
			
			@Override
			public View run(final ListViewEx<GAnswer> lve, View vi, int index) {
				// A null vi means there is no view to reuse, so one is inflated and given a holder
				// as its tag; later calls that pass this view back read the holder from the tag
				// instead of building a new one.
				if (vi==null){
					vi = android.view.LayoutInflater.from(lve.getActivity()).inflate(
			    			R.layout.answer_list_items,  null);
					vi.setTag(new Answer_list_items(vi));
				}
				Answer_list_items m = (Answer_list_items)vi.getTag();
				// Every widget below is set again on each call, because a reused view still shows
				// the previous row's data until it is overwritten.
				final GAnswer dat = lve.get(index);
				AdapterManager.setAge(dat.verified, Global.getAge(dat.birthday), dat.sex, m.answer_list_age, m.answer_list_icon);
				Ele.setAvatar(dat.avatar_file, m.answer_list_icon, "max");
				// The listener captures this call's dat and is replaced on each bind, so a reused
				// row opens the profile of its current user_id.
				Global.setOnTouchClick(m.answer_list_icon, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityPeople.create(act, dat.user_id);
					}
				});
				Ele.setImage(WebFile.getImageTemp(dat.has_attach), m.answer_list_image, act);
	
				// The accept panel is hidden on every row.
				m.answer_list_accept.setVisibility(View.GONE);
				m.answer_list_name.setText(dat.user_name);
				AdapterManager.setTextViewContent(dat.answer_content, m.answer_list_content);
				DateUtil.setTime(m.answer_list_time, dat.add_time);
				// Concatenating with "" turns the count into a String, so setText takes it as
				// text; TextView.setText(int) would read the number as a resource id.
				m.answer_list_comment.setText(""+dat.comment_count);
				PlaySoundView.initPlay(act, dat.getAudio(), m.viewPlaySound);
				m.view_comment.setOnClickListener(new Sys.OnClickListener() {
					@Override
					public void run(View vi) throws Exception {
						DialogSelect dialog = new DialogSelect(act);
						// Shows a selection dialog for this topic's tid and this answer's aid.
						dialog.showTopicAnsw(topi.tid, dat.aid);
					}
				});
				return vi;
			}
		};
		return rule;
	}
	
	public static ListViewEx<GAnswer> newListViewEx(final Activity act,final ListView lv,final Topic topi){
		Item_topic viFirst = new Item_topic(act, topi);
		// The header holds the topic's own view and sits above the answer rows in the ListView.
		lv.addHeaderView(viFirst.getView());
		final ListViewEx<GAnswer> lve = new ListViewEx<GAnswer>(act,lv,Answer_list_items.showItem(act,topi));
		
		lve.onItemClick = new IListItem(){
			@Override
			public void run(int index, View vi) throws Exception {
				Answer_list_items tag = (Answer_list_items)vi.getTag();
				GAnswer dat = lve.get(index);
				// A row click opens the comment screen, passing both the answer object and its
				// aid.
				ActivityTopicComment.create(act, dat,dat.aid);
			}
		};
		
		lve.onItemLongClick = new IListItemBool(){
			@Override
			public boolean run(int index, View vi) throws Exception {
				Answer_list_items tag = (Answer_list_items)vi.getTag();
				GAnswer answer = lve.get(index);
				return false;
			}
		};
		return lve;
	}
	
	/**
	 * Standalone view for one Answ; its avatar click opens the profile for answ.uid.
	 */
	public Answer_list_items(final Activity act,final Answ answ){
		viewAnswer_list_item = android.view.LayoutInflater.from(act).inflate(
    			R.layout.answer_list_items, null);
		initView(viewAnswer_list_item);
		AdapterManager.setAge(answ.verified, Global.getAge(answ.birthday), answ.sex, answer_list_age, answer_list_icon);
		Ele.setAvatar(answ.avatar_file, answer_list_icon, "max");
		Global.setOnTouchClick(answer_list_icon, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityPeople.create(act, answ.uid);
			}
		});
		Ele.setImage(answ.getImage(), answer_list_image, act);

		answer_list_accept.setVisibility(View.GONE);
		answer_list_name.setText(answ.user_name);
		AdapterManager.setTextViewContent(answ.answer_content, answer_list_content);
		DateUtil.setTime(answer_list_time, answ.add_time);
		answer_list_comment.setText(""+answ.comment_count);
		PlaySoundView.initPlay(act, answ.getAudio(), viewPlaySound);
	}
	
	/**
	 * Question variant: the body shows question_content, the count shows answer_count, and the
	 * follow text is also set through Activity_question_item.setTextFriend.
	 */
	public Answer_list_items(final Activity act,final Ques ques){
		viewAnswer_list_item = android.view.LayoutInflater.from(act).inflate(
    			R.layout.answer_list_items, null);
		initView(viewAnswer_list_item);
		AdapterManager.setAge(ques.verified, Global.getAge(ques.birthday), ques.sex, answer_list_age, answer_list_icon);
		Ele.setAvatar(ques.avatar_file, answer_list_icon, "max");
		Global.setOnTouchClick(answer_list_icon, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityPeople.create(act, ques.published_uid);
			}
		});
		Ele.setImage(ques.getImage(), answer_list_image, act);

		answer_list_accept.setVisibility(View.GONE);
		answer_list_name.setText(ques.user_name);
		AdapterManager.setTextViewContent(ques.question_content, answer_list_content);
		DateUtil.setTime(answer_list_time, ques.add_time);
		answer_list_comment.setText(""+ques.answer_count);
		PlaySoundView.initPlay(act, ques.getAudio(), viewPlaySound);
		Activity_question_item.setTextFriend(ques, textViewFried);
	}

	/**
	 * Holder-only constructor used by showItem; it binds widgets from an existing view and
	 * inflates nothing.
	 */
	public Answer_list_items(View vi){
		initView(vi);
	}
	
	/**
	 * Hides the whole comment panel, count and click target together.
	 */
	public void hideCount(){
		view_comment.setVisibility(View.GONE);
	}

	public void initView(View vi){
		Sys.initView(this, vi);
	}
	/**得到显示的View*/
	public View getView(){
		return viewAnswer_list_item;
	}
}
