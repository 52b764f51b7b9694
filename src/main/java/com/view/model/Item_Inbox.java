/*
 * Shows the current user's private-message dialogs. showItem renders each InboxDialog from the
 * point of view of Var.user, and queries the dialog's newest Inbox message for the preview line.
 * newListViewEx attaches the renderer. On a tap it marks the dialog read, refreshes that row and
 * the unread display when the read call answers, and opens the chat screen built by
 * getInboxIntent.
 */
package com.view.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.IDataRes;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Var;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.alrebex.activity.main.AnimCommon;
import com.alrebex.activity.message.ChatActivity;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.util.DateUtil;

public class Item_Inbox {
	LinearLayout message_private_item_main = null;
	ImageView message_private_icon = null;
	TextView message_private_time = null;
	TextView message_private_name = null;
	TextView question_item_age = null;
	TextView message_private_new = null;
	TextView message_private_totalnumber = null;

	public static IListViewItem<InboxDialog> showItem(final Activity act) {
		IListViewItem<InboxDialog> item = new IListViewItem<InboxDialog>() {
			@Override
			public View run(final ListViewEx<InboxDialog> lve,
					View view, int index) {
				if (view == null) {
					view = LayoutInflater.from(lve.getActivity()).inflate(
							R.layout.item_private_msg, null);
				}
				// An index at or past the end of the list yields null instead of a row.
				if (index >= lve.size()) {
					view = null;
				} else {
					final Item_Inbox m = new Item_Inbox(view);
					final InboxDialog dat = lve
							.get(index);
					
					// The other side of the dialog and its own unread count
					long uid=dat.sender_uid;
					long unread=dat.recipient_unread;
					long count=dat.recipient_count;
					// If the current user is the sender, the row uses the recipient's uid and the
					// sender-side unread count. Otherwise it keeps sender_uid and the
					// recipient-side count.
					if(Var.user.uid==dat.sender_uid)
					{
						uid=dat.recipient_uid;
						count=dat.sender_count;
						unread=dat.sender_unread;
					}
					// The click listener below captures this final copy of the chosen uid.
					final long fuid=uid;
					
					DateUtil.setCurrentTime(m.message_private_time,dat.update_time);

					String lastMessage="";
					
					// Latest message of this dialog
					Inbox in=Inbox.m().andEqual("dialog_id", dat.id).orderDesc("id").getFirst();
					if(in!=null)
					{
						lastMessage =in.message;
					}
					else
						lastMessage="";
					m.message_private_totalnumber.setText(lastMessage);

					AdapterManager.setAge(dat.verified,Global.getAge(dat.birthday),dat.sex, m.question_item_age,m.message_private_icon);
				
					// The badge shows the unread number only when it is above zero. INVISIBLE
					// keeps the badge's space, so the layout does not shift.
					if (unread > 0) {
						m.message_private_new.setText(unread+"");
						m.message_private_new.setVisibility(View.VISIBLE);
					} else {
						m.message_private_new.setVisibility(View.INVISIBLE);
					}
					m.message_private_name.setText(dat.user_name);
					Ele.setAvatar(dat.avatar_file,
							m.message_private_icon, "max");
					Global.setOnTouchClick(m.message_private_icon,
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ActivityPeople.create(act,fuid);
								}
							});
				}
				return view;
			}
		};
		return item;
	}

	public static ListViewEx<InboxDialog> newListViewEx(
			final Activity act, ListView lv) {
		final ListViewEx<InboxDialog> lve = new ListViewEx<InboxDialog>(
				act, lv, showItem(act));

		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				 Item_Inbox vh = new Item_Inbox(vi);
				 final InboxDialog inbox = lve.get(index);
				 
				 		// The read request and the chat launch start one after the other without
				 		// waiting. The row update and unread refresh run only in the callback,
				 		// which ignores the status.
				 		InboxDialog.read(Var.user.uid, inbox, new IDataRes() {
					 
					 @Override
					 public void run(String data, String msg, int status) {
						 lve.update(index);
						 MessageActivity.showUnread();
						 
					 }
				 });
	
				Intent intent = getInboxIntent(act, inbox);
				act.startActivity(intent);
				// The slide-in animation is applied through AnimCommon after the chat activity
				// starts.
				AnimCommon.set(
						R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		};

		return lve;
	}

	/**
	 * SENDERID is always the other party. If the current user is recipient_uid, it carries
	 * sender_uid; otherwise it carries recipient_uid.
	 */
	public static Intent getInboxIntent(Context act, InboxDialog inbox) {
		Intent intent = ChatActivity.createIntent(act, inbox);

		if (Var.user.uid == inbox.recipient_uid)
			intent.putExtra("SENDERID", inbox.sender_uid);
		else
			intent.putExtra("SENDERID", inbox.recipient_uid);

		intent.putExtra("USERNAME", inbox.user_name);

		return intent;
	}

	/**
	 * Looks up each child by id on the given row view.
	 */
	public Item_Inbox(View view) {
		this.message_private_item_main = (LinearLayout) view
				.findViewById(R.id.message_private_item_main);

		this.message_private_icon = (ImageView) view
				.findViewById(R.id.message_private_icon);
		this.message_private_time = (TextView) view
				.findViewById(R.id.message_private_time);
		this.message_private_name = (TextView) view
				.findViewById(R.id.message_private_name);
		this.question_item_age = (TextView) view
				.findViewById(R.id.question_item_age);
		this.message_private_new = (TextView) view
				.findViewById(R.id.message_private_new);
		this.message_private_totalnumber = (TextView) view
				.findViewById(R.id.message_private_totalnumber);

	}
}
