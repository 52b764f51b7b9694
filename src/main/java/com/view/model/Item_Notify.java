/*
 * Turns Notify records into list rows and decides where each one leads. showItem binds a record to
 * the item_notice layout, using getContent for the message text and action_type to choose which
 * views show. newListViewEx wires that binder into a ListViewEx and adds a row click that marks
 * the notice read, calls MessageActivity.showUnread and starts the Intent from getNotifyIntent.
 * getNotifyIntent may rewrite dat.action_type for topic notices, so text bound after a click
 * follows the rewritten type.
 */
package com.view.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.IDataRes;
import com.data.model.Notify;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.ActAnsw;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.activity.group.ActivityTopicComment;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.activity.question.AnswerActivity;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.util.DateUtil;

// 消息通知
public class Item_Notify  {
	/**
	 * Row views are looked up by id in the constructor; showItem builds a new holder on every bind
	 * rather than keeping one in the view's tag.
	 */
	ImageView message_notice_icon = null; // 消息图标
	TextView message_notice_time = null; // 消息时间
	TextView message_notice_name = null; // 发送人
	TextView question_item_age = null; // 年龄
	TextView message_notice_new = null; // 新消息
	TextView message_notice_content = null; // 消息内容
	TextView textViewInfo = null; // 问题内容

	public Item_Notify(View vi) {
		message_notice_icon = (ImageView) vi.findViewById(R.id.message_notice_icon);
		message_notice_time = (TextView) vi.findViewById(R.id.message_notice_time);
		message_notice_name = (TextView) vi.findViewById(R.id.message_notice_name);
		question_item_age = (TextView) vi.findViewById(R.id.question_item_age);
		message_notice_new = (TextView) vi.findViewById(R.id.message_notice_new);
		message_notice_content = (TextView) vi.findViewById(R.id.message_notice_content);
		textViewInfo = (TextView) vi.findViewById(R.id.textViewInfo);
	}

	public static IListViewItem<Notify> showItem(final Activity act) {
		IListViewItem<Notify> rule = new IListViewItem<Notify>() {
			@Override
			public View run(ListViewEx<Notify> lv, View vi, int index) {
				// A fresh row is inflated only when the list passes no recycled view to reuse.
				if (vi == null)
					vi = LayoutInflater.from(lv.getActivity()).inflate(R.layout.item_notice, null);

				// An index past the end of the data yields a null view instead of a row.
				if (index >= lv.size()) {
					vi = null;
				} else {
					final Notify dat = lv.get(index);
					Item_Notify m = new Item_Notify(vi);

					// Only read_flag 1 hides the new-message marker; 0 or any other value shows
					// it.
					if (dat.read_flag == 1) {
						m.message_notice_new.setVisibility(View.INVISIBLE);
					} else {
						m.message_notice_new.setVisibility(View.VISIBLE);
					}
					// Follow, gift, recharge (123) and 125 notices carry no question, so the
					// question line is removed from the layout; every other type shows
					// ques_content.
					if (dat.action_type == Notify.Type.TYPE_PEOPLE_FOCUS || dat.action_type == Notify.Type.TYPE_USER_PRESENT
							|| dat.action_type == 123
							|| dat.action_type == 125) {
						m.textViewInfo.setVisibility(View.GONE);
					} else {
						m.textViewInfo.setVisibility(View.VISIBLE);
						AdapterManager.setTextViewContent(dat.ques_content, m.textViewInfo);
					}
					AdapterManager.setAge(dat.verified, Global.getAge(dat.birthday), dat.sex, m.question_item_age,
							m.message_notice_icon);
					DateUtil.setTime(m.message_notice_time, dat.add_time);
					// Only type 125 lets its text wrap over several lines. Every other type is cut
					// to one line, which also resets a recycled view that last showed a 125
					// notice.
					if (125 == dat.action_type) {
						m.message_notice_content.setSingleLine(false);
					} else {
						m.message_notice_content.setSingleLine(true);
					}
					AdapterManager.setTextViewContent(getContent(dat), m.message_notice_content);
					m.message_notice_name.setText(dat.user_name);
					Ele.setAvatar(dat.avatar_file, m.message_notice_icon, "max");
					// Tapping the avatar opens the sender's profile, separately from the row click
					// below.
					m.message_notice_icon.setOnClickListener(new Sys.OnClickListener() {
						@Override
						public void run(View vi) throws Exception {
							ActivityPeople.create(act, dat.sender_uid);
						}
					});
				}
				return vi;
			}
		};
		return rule;
	}

	public static ListViewEx<Notify> newListViewEx(final Activity act, ListView lv) {
		final ListViewEx<Notify> lve = new ListViewEx<Notify>(act, lv, showItem(act));
		lve.onItemClick = new IListItem() {
			@Override
			public void run(final int index, View vi) throws Exception {
				Item_Notify m = new Item_Notify(vi);
				final Notify dat = lve.get(index);
				// The notice is marked read for the current user. The row is redrawn only when the
				// callback reports a non-negative status; a negative status just shows the
				// returned message.
				Notify.read(Var.user.uid, dat, new IDataRes() {
					public void run(String data, String msg, int status) {
						if (status < 0)
							Global.msg(msg);
						else {
							lve.update(index);
						}

					}
				});
				MessageActivity.showUnread();
				// Types not handled in getNotifyIntent give null, so for them the click only marks
				// the notice read.
				Intent inte = getNotifyIntent(act, dat);
				if (inte != null)
					act.startActivity(inte);
			}
		};
		// The long press is left unhandled by returning false.
		lve.onItemLongClick = new IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				return false;
			}
		};
		return lve;
	}

	public static Intent getNotifyIntent(Context act, Notify dat) {
		Intent intent = null;

		// A topic notice is recognised by the "[话题]" marker in ques_content, which must not be
		// null. Its type is rewritten in place on dat: 102 becomes 120, and either answer-comment
		// type becomes TYPE_GROUP_COMMENT, so the switch below routes it to the topic screens.
		// getContent gives each pair the same prefix, e.g. 102 and 120 both show "[回复]".
		if (dat.ques_content.contains("[话题]")) {
			if (dat.action_type == 102)
				dat.action_type = 120;
			else if (dat.action_type == Notify.Type.TYPE_ANSWER_COMMENT_AT_ME
					|| dat.action_type == Notify.Type.TYPE_ANSWER_COMMENT)
				dat.action_type = Notify.Type.TYPE_GROUP_COMMENT;
		}
		// Follow and gift go to the sender's profile. The question types go to AnswerActivity with
		// question_id, and answer comments go to ActAnsw with item_id. 120 goes to
		// ActivityTopicAnswer with question_id, the group comment goes to ActivityTopicComment
		// with item_id, and recharge goes to the current user's own profile.
		switch (dat.action_type) {
			case Notify.Type.TYPE_PEOPLE_FOCUS: // 关注
			case Notify.Type.TYPE_USER_PRESENT: // 礼物
				intent = ActivityPeople.createIntent(act, dat.sender_uid);
				break;
			case 102: // 问题评论
			case Notify.Type.TYPE_INVITE_QUESTION: // 受邀/私问
			case Notify.Type.TYPE_SETBEST: // 答案采纳！
			case 124: // 有人捐过你的问题
			case 125: // 你采纳了括号
				intent = AnswerActivity.createIntent(act, dat.question_id, null, null);
				break;
			case Notify.Type.TYPE_ANSWER_COMMENT: // 答案评论
			case Notify.Type.TYPE_ANSWER_COMMENT_AT_ME:
				intent = ActAnsw.createIntent(act, null, null, dat.item_id);
				break;
			case 120: // 话题回复评论
				intent = ActivityTopicAnswer.createIntent(act, null, dat.question_id + "");
				break;
			case Notify.Type.TYPE_GROUP_COMMENT: // 话题回复评论
				intent = ActivityTopicComment.createIntent(act, null, dat.item_id + "");
				break;
			case 123: // 充值通知
				intent = ActivityPeople.createIntent(act, Var.user.uid);
				break;
		}

		return intent;
	}

	public static String getContent(Notify dat) {
		String str = "";
		// Most types put a bracketed tag before content, or build a sentence around user_name. 123
		// and 125 show content as is, and an unknown type shows a prompt to upgrade the app.
		switch (dat.action_type) {
			case Notify.Type.TYPE_PEOPLE_FOCUS: // 关注
				str = "[关注]'" + dat.user_name + "'关注了你";
				break;
			case 102:// 评论
				str = "[回复]" + dat.content;
				break;
			case Notify.Type.TYPE_INVITE_QUESTION: // 被邀请
				str = "[邀请]" + dat.user_name + "邀请你回答一道" + dat.content + "问题";
				break;
			case Notify.Type.TYPE_ANSWER_COMMENT: // 答案评论
			case Notify.Type.TYPE_ANSWER_COMMENT_AT_ME:
				str = "[讨论]" + dat.content;
				break;
			case Notify.Type.TYPE_SETBEST: // 答案采纳！
				str = "[采纳]" + dat.content;
				break;
			case 120:// 话题回复评论
				str = "[回复]" + dat.content;
				break;
			case Notify.Type.TYPE_GROUP_COMMENT: // 话题回复评论
				str = "[讨论]" + dat.content;
				break;
			case Notify.Type.TYPE_USER_PRESENT: // 礼物
				str = "[礼物]'" + dat.user_name + "'送你礼物 " + dat.content;
				break;
			case 123: // 充值通知
				str = dat.content;
				break;
			case 124: // 捐助
				str = "[捐助]" + dat.user_name + "捐助了你的问题";
				break;
			case 125: // 你采纳了括号
				str = dat.content;
				break;
			default:
				str = "请升级新版本!";
				break;
		}
		return str;
	}
}
