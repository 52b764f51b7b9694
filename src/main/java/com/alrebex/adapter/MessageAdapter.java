/*
 * Fills a message list with one of two row kinds, chosen by the type given at construction: 0
 * shows private-message dialogs and 1 shows notifications. getView casts each element of the
 * untyped listData to InboxDialog or Notify according to type, so the list must hold only that
 * class. Each row reuses its inflated views through a holder stored in the view's tag. Avatars go
 * through Ele.setAvatar, and dialog rows read their latest message from the local Inbox store.
 */
package com.alrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.data.model.Notify;
import com.tellarix.xueba.R;
import com.alrebex.httpimage.FileSystemPersistence;
import com.alrebex.httpimage.HttpImageManager;
import com.alrebex.util.DateUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List listData = null;
	private HttpImageManager avatarManager = null;
	/**
	 * Selects the row layout in getView; a value other than 0 or 1 matches no case, and getView
	 * returns the recycled view as given.
	 */
	private int type = 0;
	/**
	 * Compared as text with a dialog's sender uid in getView; set it with setLocalUid before rows
	 * are drawn.
	 */
	private String localUid = "";

	public MessageAdapter(Context context, List data, int type) {

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = data;
		this.type = type;

		// Pairs the default in-memory cache with file storage under AdapterManager.BASEDIR_AVA.
		avatarManager = new HttpImageManager(
				HttpImageManager.createDefaultMemoryCache(),
				new FileSystemPersistence(AdapterManager.BASEDIR_AVA));

	}

	public void setLocalUid(String uid) {

		this.localUid = uid;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the element's string form rather than the element itself.
		return listData.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View convertView = recycledView;
		// Because type never changes after construction, a recycled view always carries the holder
		// class this branch expects.
		switch (type) {
		case 0:
			PrivateView viewHolder;
			if (convertView == null) {
				viewHolder = new PrivateView();
				convertView = inflater.inflate(R.layout.item_private_msg,
						parent, false);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.message_private_icon);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.message_private_new);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.message_private_name);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.message_private_time);
				viewHolder.lastMessage = (TextView) convertView
						.findViewById(R.id.message_private_totalnumber);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PrivateView) convertView.getTag();
			}

			InboxDialog inbox = (InboxDialog) listData.get(position);
			long uid1 = inbox.sender_uid;
			long uid2 = 0L;
			if (localUid.equals(inbox.sender_uid + "")) {
				uid2 = inbox.recipient_uid;
			}
			// The new badge is hidden only when both the recipient and the sender counts are zero.
			if (inbox.recipient_count == 0 && inbox.sender_count == 0) {
				viewHolder.status.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.status.setVisibility(View.VISIBLE);
			}
			viewHolder.pos = position;
			Ele
					.setAvatar(inbox.avatar_file, viewHolder.icon, "max");

			viewHolder.name.setText(inbox.user_name);
			DateUtil.setCurrentTime(viewHolder.time, inbox.update_time);
			// Looks up this dialog's messages by dialog_id, newest id first, once per bind; when
			// none is found the text is cleared so a recycled row does not show another dialog's
			// message.
			Inbox in = (Inbox) Inbox.m().andEqual("dialog_id", inbox.id)
					.orderDesc("id").getFirst();
			if (in != null) {
				viewHolder.lastMessage.setText(in.message);
			} else {
				viewHolder.lastMessage.setText("");
			}

			// the unread view is never looked up in the layout
			if (viewHolder.unread != null) {
				viewHolder.unread.setText(inbox.recipient_count + "");
			}
			break;

		case 1:
			NotifyView view;
			if (convertView == null) {
				view = new NotifyView();
				convertView = inflater.inflate(R.layout.item_notice, parent,
						false);
				view.icon = (ImageView) convertView
						.findViewById(R.id.message_notice_icon);
				view.name = (TextView) convertView
						.findViewById(R.id.message_notice_name);
				view.time = (TextView) convertView
						.findViewById(R.id.message_notice_time);
				view.content = (TextView) convertView
						.findViewById(R.id.message_notice_content);
				view.status = (TextView) convertView
						.findViewById(R.id.message_notice_new);
				convertView.setTag(view);
			} else {
				view = (NotifyView) convertView.getTag();
			}

			Notify notify = (Notify) listData.get(position);
			// Any read_flag other than 1 counts as unread and shows the badge.
			if (notify.read_flag == 1) {
				view.status.setVisibility(View.INVISIBLE);
			} else {
				view.status.setVisibility(View.VISIBLE);
			}
			long id = notify.sender_uid;
			if (notify.sender_uid == 0) {
			}
			view.pos = position;

			view.name.setText(notify.user_name);
			Ele.setAvatar(notify.avatar_file, view.icon, "max");
			DateUtil.setTime(view.time, notify.add_time);
			// Unknown action types clear the text so a recycled row does not keep the previous
			// notification's label.
			switch (notify.action_type) {
			case Notify.Type.TYPE_PEOPLE_FOCUS:
				view.content.setText("被人关注");
				break;
			case Notify.Type.TYPE_NEW_ANSWER:
				view.content.setText("问题增加了新回复");
				break;
			case Notify.Type.TYPE_ANSWER_COMMENT:
				view.content.setText("回复得到了评论");
				break;
			case Notify.Type.TYPE_SETBEST:
				view.content.setText("设置为最佳答案");
				break;
			default:
				view.content.setText("");
			}
			break;
		}
		return convertView;
	}

	private static class PrivateView {

		int pos;
		private ImageView icon;
		private TextView lastMessage;
		private TextView status;
		private TextView name;
		private TextView time;
		private TextView unread;
	}

	private static class NotifyView {

		int pos;
		private ImageView icon;
		private TextView status;
		private TextView name;
		private TextView content;
		private TextView time;
	}
}
