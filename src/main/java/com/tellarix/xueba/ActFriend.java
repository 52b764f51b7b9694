/*
 * Lists the user's mutual friends, followers or followed users in pages, depending on type. The
 * create methods start the screen and set type and an optional callback on the new instance. In
 * multi-select mode, tapping a row toggles its invite mark, and the OK button passes the chosen
 * uids as a comma-joined string. With a single-item callback, a tap hands over the row instead.
 * The header links open this same screen for followers or followed users.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.UserFollow;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.Ifunc2;
import com.df.global.ListViewEx;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.view.model.Item_user_follow;
import com.alrebex.dialog.ShareDialog;

public class ActFriend extends SysActivity {
	
	@XMLid(R.id.viewInvite) View viewInvite;
	@XMLid(R.id.buttonOK)Button buttonOK;
	@XMLid(R.id.textFans)TextView textFans;
	@XMLid(R.id.textFollow)TextView textFollow;
	/**
	 * Defaults to "each"; "fan" and "follow" hide the header and invite views and set the title,
	 * and any value is also sent as the list query type.
	 */
	String type="each";

	/**
	 * When set, the OK button and multi-select taps are enabled; when null, the button is hidden.
	 */
	public Ifunc2<String,ActFriend> onOkClick;
	Ifunc2<UserFollow,ActFriend> onItemClick;
	public static void create(final Context con,final String type){
		Sys.startAct(con, ActFriend.class,new Ifunc1<ActFriend>() {
			public void run(ActFriend res) {
				res.type=type;
			}
		});
	}
	/**
	 * Each create variant sets its fields on the new instance, and initView reads them, so they
	 * must be set before it runs.
	 */
	public static void create(final Context con,final String type,final Ifunc2<UserFollow,ActFriend> onClick){
		Sys.startAct(con, ActFriend.class,new Ifunc1<ActFriend>() {
			public void run(ActFriend res) {
				res.type=type;
				res.onItemClick=onClick;
			}
		});
	}
	public static void createMutiSelect(final Context con,final String type,final Ifunc2<String,ActFriend> onClick){
		Sys.startAct(con, ActFriend.class,new Ifunc1<ActFriend>() {
			public void run(ActFriend res) {
				res.type=type;
				res.onOkClick=onClick;
			}
		});
	}

	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.textTitl)
	TextView textTitl = null;
	@XMLid(R.id.viewHead)
	LinearLayout viewHead = null;
	@XMLid(R.id.viewFans)
	LinearLayout viewFans = null;
	@XMLid(R.id.viewFollow)
	LinearLayout viewFollow = null;
	@XMLid(R.id.textViewTit)
	TextView textViewTit = null;
	@XMLid(R.id.listView1)
	ListView listView1 = null;

	ListViewMore<UserFollow> lvm;
	Sys.OnClickListener on_viewFans_click = new Sys.OnClickListener() {
		public void run(View vi) {
			ActFriend.create(ActFriend.this, "fan");
		}
	};

	Sys.OnClickListener on_viewFollow_click = new Sys.OnClickListener() {
		public void run(View vi) {
			ActFriend.create(ActFriend.this, "follow");
		}
	};
	
	/**
	 * Joins the marked uids with a trailing comma, for example 12 and 40 give "12,40,", and passes
	 * the string to onOkClick.
	 */
	Sys.OnClickListener on_buttonOK_click = new Sys.OnClickListener() {
		public void run(View vi) {
			String listUid="";
			for(int i=0;i<lvm.lve.size();i++){
				UserFollow friend=lvm.lve.get(i);
				if(friend.is_invite){
					listUid+=friend.uid+",";
				}
			}
			// Any selected uid gives at least two characters, so this test means at least one row
			// is marked.
			if(listUid.length()>1){
				onOkClick.run(listUid, ActFriend.this);
			}else
				Global.msg("请先选择");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);

	}

	@Override
	protected void initView() {
		Sys.initView(this, this);
		viewFans.setOnClickListener(on_viewFans_click);
		viewFollow.setOnClickListener(on_viewFollow_click);
		buttonOK.setOnClickListener(on_buttonOK_click);
		viewInvite.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				ShareDialog dialog = new ShareDialog(ActFriend.this,
						ActFriend.this, R.style.dialog);
				dialog.question=null;
				dialog.topic=null;
				dialog.show();
			}
		});
		Ele.setBack(this, viewTitle);
		textFollow.setText("关注("+Var.user.friend_count+")");
		textFans.setText("粉丝("+Var.user.fans_count+")");
		
		lvm=new ListViewMore<UserFollow>(Item_user_follow.newListViewEx(this, listView1));

		if(onItemClick!=null)
			lvm.lve.onItemClick=new ListViewEx.IListItem() {
				@Override
				public void run(int index, View vi) throws Exception {
					onItemClick.run(lvm.lve.get(index),ActFriend.this);
				}};
		
		// This assignment comes after the onItemClick one, so in multi-select mode a tap toggles
		// the invite mark even if onItemClick was also set.
		if(onOkClick==null){
			buttonOK.setVisibility(View.GONE);
		}else{
			lvm.lve.onItemClick=new ListViewEx.IListItem() {
				@Override
				public void run(int index, View vi) throws Exception {
					Item_user_follow m=(Item_user_follow) vi.getTag();
					UserFollow dat=lvm.lve.get(index);
					if(!dat.is_invite){
						m.user_follow_invite.setBackgroundResource(R.drawable.fan_select);
						dat.is_invite=true;
					}else{
						m.user_follow_invite.setBackgroundResource(R.drawable.fan_unselect);
						dat.is_invite=false;
					}
				}};
		}
		// Each page is requested from the current row count as offset, with Var.pageCount rows,
		// and results go to lvm.mRes.
		lvm.onLoad=new Runnable() {
			public void run() {
				UserFollow.getList(Var.user.uid,type, lvm.lve.size(),Var.pageCount,lvm.mRes);
			}
		};
		lvm.initData();
		
		// Only the default type keeps the header with follower counts and the invite entry.
		if(type.equals("fan")){
			viewHead.setVisibility(View.GONE);
			textTitl.setText("我的粉丝");
			viewInvite.setVisibility(View.GONE);
			
		}
		else if(type.equals("follow")){
			viewHead.setVisibility(View.GONE);
			textTitl.setText("我的关注");
			viewInvite.setVisibility(View.GONE);
		}
	}

}
