/*
 * Shows the signed-in user's profile page, or a login prompt when no one is signed in. onResume
 * picks between the two panels and, when signed in, fills the page from the cached Var.user, then
 * loads the avatar and fetches fresh user info that is written back and shown again. The static
 * act field holds the live instance from onCreate until onDestroy, so msgRedDotShow and
 * msgRedDotHide can switch the message icon from outside this screen. initView attaches one click
 * listener per row, most of which open another screen.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.data.model.IDataModRes;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.df.global.SysActivity;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.activity.user.ActUserEdit;
import com.alrebex.activity.user.UserSettingActivity;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.httpimage.BitmapUtil;

public class ActUser extends SysActivity {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static red-dot methods stop touching a destroyed screen's views.
		act = null;
	}
	
	@XMLid(R.id.scrollUser) ScrollView scrollUser = null;

	@XMLid(R.id.viewEditUser) LinearLayout viewEditUser = null;
	@XMLid(R.id.imageViewIcon) ImageView imageViewIcon = null;
	@XMLid(R.id.textViewName) TextView textViewName = null;
	@XMLid(R.id.textViewAge) TextView textViewAge = null;
	@XMLid(R.id.textViewInfo1) TextView textViewInfo1 = null;

	/**
	 * The medal rows below are driven by Var.user.month1, month2 and month3 in setGold.
	 */
	@XMLid(R.id.user_show_no) TextView user_show_no = null;//不显示时
	@XMLid(R.id.user_gold_main) RelativeLayout user_gold_main = null;//按月份显示
	@XMLid(R.id.user_gold) TextView user_gold = null;
	@XMLid(R.id.user_silver_main) RelativeLayout user_silver_main = null;//按月份显示
	@XMLid(R.id.user_silver) TextView user_silver = null;
	@XMLid(R.id.user_copper_main) RelativeLayout user_copper_main = null;//按月份显示
	@XMLid(R.id.user_copper) TextView user_copper = null;
	
	@XMLid(R.id.viewUserPage) LinearLayout viewUserPage = null;
	@XMLid(R.id.viewFriend) LinearLayout viewFriend = null;
	@XMLid(R.id.viewMessage) LinearLayout viewMessage = null;
	@XMLid(R.id.imageRedDot) View imageRedDot;
	@XMLid(R.id.textViewCoin) TextView textViewCoin;
	@XMLid(R.id.viewRank) LinearLayout viewRank = null;
	@XMLid(R.id.viewShop) LinearLayout viewShop = null;
	@XMLid(R.id.viewInvite) LinearLayout viewInvite = null;
	@XMLid(R.id.viewComment) LinearLayout viewComment = null;
	@XMLid(R.id.viewSet) LinearLayout viewSet = null;
	
	@XMLid(R.id.viewUnlogin) FrameLayout viewUnlogin = null;
	@XMLid(R.id.buttonLogin) Button buttonLogin = null;
	@XMLid(R.id.textViewInviteHit) TextView textViewInviteHit = null;
	@XMLid(R.id.viewTask) LinearLayout viewTask;
	@XMLid(R.id.imageMsg) ImageView imageMsg;

	/**
	 * Reads only Var.user, so it can run once from the cached record and again after the server
	 * refresh; for example integral 150 shows "金币150" in textViewCoin.
	 */
	void initUserInfo() {
		setGold();
		textViewCoin.setText("金币"+Var.user.integral);
		textViewInfo1.setText("采纳数:"+Var.user.accept_count+"  |  金币:"+Var.user.integral);
		textViewName.setText(Var.user.user_name);
		// The invite hint is hidden once invite_count reaches 10, and shown below that.
		if(Var.user.invite_count>=10) {
			textViewInviteHit.setVisibility(View.GONE);
		} else {
			textViewInviteHit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Set in onCreate and cleared in onDestroy; while it is null both static red-dot methods
	 * return without doing anything.
	 */
	static ActUser act=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_user);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the panel also switches after a login or logout that happens on
		// another screen.
		if(Var.isLogin()) {
			MessageActivity.showUnread();
			scrollUser.setVisibility(View.VISIBLE);
			viewUnlogin.setVisibility(View.GONE);
			initUserInfo();
			AdapterManager.setAge(Var.user.verified, Global.getAge(Var.user.birthday), 
					Var.user.sex, textViewAge, imageViewIcon);
			// The avatar is drawn as a 100 by 100 oval, and only when the callback reports
			// success; otherwise the icon keeps its current image.
			Ele.getAvatar(Var.user.avatar_file, "max", new IBoolRes() {
				@Override
				public void run(boolean state, String msg) {
					if(state) {
						imageViewIcon.setImageBitmap(BitmapUtil.toOvalBitmap(msg, 100, 100));
					}
				}
			});
			// The same uid is passed as both arguments to fetch the current user's own info.
			UserInfo.getInfo(Var.user.uid, Var.user.uid, new IDataModRes<UserInfo>() {
				@Override
				public void run(final UserInfo data, String msg, int status) {
					// A negative status or null data leaves the cached values on screen.
					if(status<0||data==null) return;
					// Written back before initUserInfo, which reads only Var.user.
					Var.writeUser(data);
					initUserInfo();
				}
			});
			// Posted so the scroll reset runs after the pending layout pass rather than before it.
			scrollUser.post(new Runnable() {
				@Override
				public void run() {
					scrollUser.scrollTo(0, 0); //防止自动获取焦点下滚
				}
			});
		} else {
			scrollUser.setVisibility(View.GONE);
			viewUnlogin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * user_show_no appears only when all three counts are 0; for example month1 = 2 with month2 =
	 * month3 = 0 hides it, shows the gold row with "2" and hides the silver and copper rows.
	 */
	private void setGold() {
		if (Var.user.month1 == 0 && Var.user.month2 == 0 && Var.user.month3 == 0) {
			user_show_no.setVisibility(View.VISIBLE);
		} else {
			user_show_no.setVisibility(View.GONE);
		}
		// Each medal row shows while its count is above 0 and hides when it falls back to 0.
		if(Var.user.month1 > 0) {
			user_gold_main.setVisibility(View.VISIBLE);
			user_gold.setText(Var.user.month1 + "");
		} else {
			user_gold_main.setVisibility(View.GONE);
		}
		if(Var.user.month2 > 0) {
			user_silver_main.setVisibility(View.VISIBLE);
			user_silver.setText(Var.user.month2 + "");
		} else {
			user_silver_main.setVisibility(View.GONE);
		}
		if(Var.user.month3 > 0) {
			user_copper_main.setVisibility(View.VISIBLE);
			user_copper.setText(Var.user.month3 + "");
		} else {
			user_copper_main.setVisibility(View.GONE);
		}
	}
	
	public static void msgRedDotShow() {
		if(act==null) return;
		// The plain message icon and the red dot are swapped, so exactly one of them is visible.
		act.imageMsg.setVisibility(View.GONE);
		act.imageRedDot.setVisibility(View.VISIBLE);
	}
	
	public static void msgRedDotHide() {
		if(act==null) return;
		act.imageMsg.setVisibility(View.VISIBLE);
		act.imageRedDot.setVisibility(View.GONE);
	}

	Sys.OnClickListener on_viewTask_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, ActivityIntegral.class);
		}
	};
	Sys.OnClickListener on_viewEditUser_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, ActUserEdit.class);
		}
	};
	Sys.OnClickListener on_viewUserPage_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			ActivityPeople.create(ActUser.this, Var.user.uid);
		}
	};
	Sys.OnClickListener on_viewFriend_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, ActFriend.class);
		}
	};
	Sys.OnClickListener on_viewMessage_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			// The login check is made again at click time and shows a message instead of opening
			// the screen.
			if (!Var.isLogin()) {
				Sys.msg("请先登录!");
			} else {
				Sys.startAct(ActUser.this, MessageActivity.class,
						new Ifunc1<MessageActivity>() {
							@Override
							public void run(MessageActivity res) {
							}
						});
			}
		}
	};
	Sys.OnClickListener on_viewRank_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, ActivityUserRank.class);
		}
	};
	Sys.OnClickListener on_viewShop_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			ActivityShop.create(ActUser.this);
		}
	};
	Sys.OnClickListener on_viewInvite_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			// question and topic are cleared so the dialog carries only the invite code, which is
			// set through showText after show().
			ShareDialog dialog=new ShareDialog(ActUser.this, ActUser.this, R.style.dialog);
			dialog.question = null;
			dialog.topic = null;
			dialog.show();
			dialog.showText(
					"我的邀请码：", Var.user.invite_code);
		}
	};
	Sys.OnClickListener on_viewComment_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			UserSettingActivity.comment(ActUser.this);
		}
	};
	Sys.OnClickListener on_viewSet_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, UserSettingActivity.class);
		}
	};
	Sys.OnClickListener on_buttonLogin_click = new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActUser.this, LoginActivity.class);
		}
	};
	
	@Override
	protected void initView() {
		// Listeners are attached only after Sys.initView(this, this), since every @XMLid field
		// starts out null.
		Sys.initView(this, this);
		viewEditUser.setOnClickListener(on_viewEditUser_click);
		viewUserPage.setOnClickListener(on_viewUserPage_click);
		viewFriend.setOnClickListener(on_viewFriend_click);
		viewMessage.setOnClickListener(on_viewMessage_click);
		viewRank.setOnClickListener(on_viewRank_click);
		viewShop.setOnClickListener(on_viewShop_click);
		viewInvite.setOnClickListener(on_viewInvite_click);
		viewComment.setOnClickListener(on_viewComment_click);
		viewSet.setOnClickListener(on_viewSet_click);
		buttonLogin.setOnClickListener(on_buttonLogin_click);
		
		viewTask.setOnClickListener(on_viewTask_click);
	}
}
