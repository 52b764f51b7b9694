/*
 * Builds rows for a chat conversation made of Inbox messages. showItem chooses the chat_to_item
 * layout for messages whose uid equals the signed-in user's uid and chat_from_item for the others,
 * then fills time, text and avatar through a holder made fresh on each call. newListViewEx wraps a
 * ListView with that rule and sets a row click handler.
 */
package com.view.model;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.alrebex.util.DateUtil;

/**聊天消息的列表项*/
public class Chat_to_item {

	TextView tv_time = null;
	ImageView iv_user_image = null;
	TextView tv_content = null;
	
	public static IListViewItem<Inbox> showItem(final Activity act,final InboxDialog dialog){
		IListViewItem<Inbox> rule = new IListViewItem<Inbox>() {
			
			@Override
			public View run(final ListViewEx<Inbox> lve, View vi, int index) {
				final Inbox dat = lve.get(index);
				if ( dat.uid == Var.user.uid)
				{
					// A passed-in view is reused only when its view id equals the layout resource
					// id; otherwise a new view of the needed layout is inflated.
					if (vi==null || vi.getId()!=R.layout.chat_to_item){
						vi = LayoutInflater.from(lve.getActivity()).inflate(R.layout.chat_to_item, null);
					}
				}else{
					if (vi==null || vi.getId()!=R.layout.chat_from_item){
						vi = LayoutInflater.from(lve.getActivity()).inflate(R.layout.chat_from_item, null);
					}						
				}
				
				// The holder is not kept in the view's tag, so its three widgets are looked up
				// again on every bind.
				Chat_to_item m = new Chat_to_item(vi);
				
				DateUtil.setTime(m.tv_time, dat.add_time); 
				// The regex "\\n" matches newlines, which become <br> before Html.fromHtml,
				// because HTML parsing collapses plain line breaks into spaces.
				m. tv_content.setText(Html.fromHtml(dat.message.replaceAll("\\n", "<br>")));
				
				// With a null dialog no avatar is set, so a reused view keeps the image it already
				// had.
				if(dialog!=null)
				{
					if ( dat.uid == Var.user.uid){
						// The sex-based avatar is set first, then the avatar file call for the
						// same image view; the other party's sex and file come from dialog.
						Ele.setAvatar(Var.user.sex, m.iv_user_image);
						Ele.setAvatar(Var.user.avatar_file, m.iv_user_image, "max");
					}else{
						Ele.setAvatar(dialog.sex, m.iv_user_image);
						Ele.setAvatar(dialog.avatar_file, m.iv_user_image, "max");
					}
				}
				
	
				return vi;
			}
		};
		return rule;
	}
	
	public static ListViewEx<Inbox> newListViewEx(final Activity act,final ListView lv,final InboxDialog dialog){
		final ListViewEx<Inbox> lve = new ListViewEx<Inbox>(act,lv,Chat_to_item.showItem(act, dialog));
		
		lve.onItemClick = new IListItem(){
			@Override
			public void run(int index, View vi) throws Exception {
				Chat_to_item tag = new Chat_to_item(vi);
				Inbox inbox = lve.get(index);
			}
		};
		
		return lve;
	}
	
	public Chat_to_item(View vi) {
		tv_time = (TextView)vi.findViewById(R.id.tv_time);
		iv_user_image = (ImageView)vi.findViewById(R.id.iv_user_image);
		tv_content = (TextView)vi.findViewById(R.id.tv_content);
	}
}
