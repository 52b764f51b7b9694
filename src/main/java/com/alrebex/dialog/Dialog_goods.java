/*
 * Shows one item in a small dialog and runs one of four item actions, chosen by which constructor
 * is used. The actions are buying a store Goods, converting an owned UserGoods back into coins,
 * presenting it to a given user id, or viewing it with an optional hand-off to the friend list for
 * gifting. Every constructor inflates the layout and runs initView, which binds the fields and
 * gives both buttons a plain close listener. Each constructor then fills the views and replaces
 * the OK listener with its own action. Buy, convert and direct present close the dialog and call
 * onActionOK only when the server status is zero or more.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Goods;
import com.data.model.IBoolRes;
import com.data.model.IDataRes;
import com.data.model.UserFollow;
import com.data.model.UserGoods;
import com.df.global.CustomGifView;
import com.df.global.Global;
import com.df.global.Ifunc2;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActFriend;
import com.tellarix.xueba.ActivityMyGoods;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.alrebex.util.DateUtil;

public class Dialog_goods {
	/**
	 * Set by the caller before the action finishes. actionContinue runs it after a successful buy,
	 * convert or direct present, logging anything it throws instead of rethrowing.
	 */
	public Runnable onActionOK = null;
	/**
	 * Holds the data string returned by a successful purchase. It is assigned before
	 * actionContinue, so onActionOK can already read it.
	 */
	public String userGoodsId = "0";

	void actionContinue() {
		if (onActionOK != null)
			try {
				onActionOK.run();
			} catch (Exception e) {
				Global.logErr(e);
			}
	}

	Context act = null;
	@XMLid(R.id.mainView)
	LinearLayout mainView = null;
	@XMLid(R.id.imageViewPic)
	CustomGifView imageViewPic = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.textViewNum)
	TextView textViewNum = null;
	@XMLid(R.id.imageViewHead)
	ImageView imageViewHead = null;
	@XMLid(R.id.textViewUser)
	TextView textViewUser = null;
	@XMLid(R.id.textViewInfo)
	TextView textViewInfo = null;
	@XMLid(R.id.buttonOK)
	Button buttonOK = null;
	@XMLid(R.id.buttonClose)
	Button buttonClose = null;
	Sys.OnClickListener on_buttonOK_click = new Sys.OnClickListener() {

		@Override
		public void run(View vi) {
			close();
		}
	};
	Sys.OnClickListener on_buttonClose_click = new Sys.OnClickListener() {

		@Override
		public void run(View vi) {
			close();
		}
	};

	/**
	 * An empty path leaves the picture as the layout has it. Otherwise the loading bitmap shows at
	 * once and is replaced only when the cached download reports success, with msg passed to
	 * setImg.
	 */
	void setImg(String img) {
		if (img.length() > 0) {
			imageViewPic.setImageBitmap(Ele.getLoadingBmp());
			imageViewPic.setVisibility(View.VISIBLE);
			Ele.downCache(img, new IBoolRes() {

				@Override
				public void run(boolean state, String msg) {
					if (state)
						imageViewPic.setImg(msg);
				}
			}, null);
		}
	}

	public Dialog dialog;

	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	void initView(Dialog vi) {
		Sys.initView(this, vi);
		buttonOK.setOnClickListener(on_buttonOK_click);
		buttonClose.setOnClickListener(on_buttonClose_click);
	}

	public Dialog_goods(Context context, Goods buyGoods) {
		act = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_goods);
		initView(dialog);
		setImg(buyGoods.getImg());
		textViewName.setText(buyGoods.name + ":");
		textViewNum.setText(buyGoods.price + "金币");
		imageViewHead.setVisibility(View.GONE);
		textViewUser.setVisibility(View.GONE);
		// An empty info falls back to the fixed gift text.
		if(buyGoods.info.length()<1)
			textViewInfo.setText("礼物:送给好友,好友可以再次总换为金币哦!");
		else
			textViewInfo.setText(buyGoods.info);
		buttonOK.setText("购买");
		buttonOK.setOnClickListener(new Sys.OnClickListener() {

			@Override
			public void run(View vi) throws Exception {
				final DialogLoad dl = new DialogLoad(act, "购买中...");
				dl.show();
				Goods.buy(buyGoods.gid, new IDataRes() {
					
					@Override
					public void run(String data, String msg, int status) {
						// The loading dialog is closed and the server message shown whatever the
						// status; everything below runs only on success.
						dl.close();
						Global.msg(msg);
						if(status>=0){
							// The coin balance is lowered locally by the list price; no balance is
							// read back from the server here.
							Var.user.integral -= buyGoods.price;
							close();
							userGoodsId  = data;
							actionContinue();
						}
					}
				});
			}
		});
	}
	public Dialog_goods(Context context, final UserGoods goods) {
		act = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_goods);
		initView(dialog);
		textViewName.setText(goods.name + ":");
		// Integer division truncates. For example, price 150 at rate 30 gives 4500 / 100 = 45,
		// shown as "150金币 * 30% = 45金币".
		int val = goods.price * goods.pawn_rate / 100;
		textViewNum.setText(goods.price + "金币 * " + goods.pawn_rate + "% = "
				+ val + "金币");
		setImg(goods.getImg());
		// A positive uid means the item came from another user, whose avatar, name and profile
		// link are shown. Otherwise those views are hidden and the item is labelled as bought.
		if (goods.uid > 0) {
			// The sex-based avatar is set before the avatar_file one, so the file request is the
			// last one applied to the view.
			Ele.setAvatar(goods.sex, imageViewHead);
			Ele.setAvatar(goods.avatar_file, imageViewHead,
					"max");
			textViewUser.setText(goods.user_name + " " + Var.getSex(goods.sex));
			imageViewHead.setOnClickListener(new Sys.OnClickListener() {

				@Override
				public void run(View vi) throws Exception {
					ActivityPeople.create(context, goods.uid);
				}
			});
			textViewInfo.setText(DateUtil.getTime(goods.update_time)+"送你的礼物");
		} else {
			imageViewHead.setVisibility(View.GONE);
			textViewUser.setVisibility(View.GONE);
			textViewInfo.setText(DateUtil.getTime(goods.update_time)+ "购买的物品");
		}
		buttonOK.setText("总换金币");
		buttonOK.setOnClickListener(new Sys.OnClickListener() {

			@Override
			public void run(View vi) throws Exception {
				DialogLoad dl = new DialogLoad(act, "总换中...");
				dl.show();
				Goods.pawn(goods, new IDataRes() {
					
					@Override
					public void run(String data, String msg, int status) {
						dl.close();
						Global.msg(msg);
						if(status>=0){
							// The balance grows by the amount the server returns in data, not by
							// the val computed for display above.
							Var.user.integral += Var.toInt(data);
							close();
							actionContinue();
						}
					}
				});
			}
		});
	}
	public Dialog_goods(Context context, final UserGoods goods, final long target_uid) {
		act = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_goods);
		initView(dialog);
		textViewName.setText(goods.name + ":");
		textViewNum.setText(goods.price+"金币");
		setImg(goods.getImg());
		imageViewHead.setVisibility(View.GONE);
		textViewUser.setVisibility(View.GONE);
		textViewInfo.setText(DateUtil.getTime(goods.update_time)+"购买的物品");
		// Only type 0 items keep the button visible; the listener below is attached even when it
		// is hidden.
		if(goods.type!=0)
			buttonOK.setVisibility(View.GONE);//不是礼物类时不可赠送
		buttonOK.setText("赠送");
		buttonOK.setOnClickListener(new Sys.OnClickListener() {
			
			@Override
			public void run(View vi) throws Exception {
				final DialogLoad dl = new DialogLoad(act, "赠送中...");
				dl.show();
				// target_uid is sent as a string; this path involves no friend selection.
				Goods.present(target_uid+"", goods, new IDataRes() {
					
					@Override
					public void run(String data, String msg, int status) {
						dl.close();
						Global.msg(msg);
						if(status>=0){
							close();
							actionContinue();
						}
					}
				});
			}
		});
	}
	public Dialog_goods(final Context context, final UserGoods goods, boolean show) {
		act = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_goods);
		initView(dialog);
		textViewName.setText(goods.name + ":");
		textViewNum.setText(goods.price+"金币");
		setImg(goods.getImg());
		if (goods.uid > 0) {
			Ele.setAvatar(goods.sex, imageViewHead);
			imageViewHead.setOnClickListener(new Sys.OnClickListener() {

				@Override
				public void run(View vi) throws Exception {
					ActivityPeople.create(context, goods.uid);
				}
			});
			Ele.setAvatar(goods.avatar_file, imageViewHead,
					"max");
			textViewUser.setText(goods.user_name + " " + Var.getSex(goods.sex));
			textViewInfo.setText(DateUtil.getTime(goods.update_time)+"送Ta的礼物");
		} else {
			imageViewHead.setVisibility(View.GONE);
			textViewUser.setVisibility(View.GONE);
			textViewInfo.setText(DateUtil.getTime(goods.update_time)+"购买的物品");
		}
		// Passing show as true hides the action even for gifts, giving a view-only dialog.
		if (show || goods.type != 0) {// 不是礼品不能赠送
			buttonOK.setVisibility(View.GONE);
		} else {
			buttonOK.setText("赠送好友");
			buttonOK.setOnClickListener(new Sys.OnClickListener() {

				@Override
				public void run(View vi) throws Exception {
					// This dialog is closed before the friend list opens. The loading dialog and
					// the finish call therefore use the ActFriend instance handed to the callback.
					close();
					ActFriend.create(act, "follow", new Ifunc2<UserFollow, ActFriend>() {

						@Override
						public void run(UserFollow res, final ActFriend actFri) {
							final DialogLoad dl = new DialogLoad(actFri, "赠送中...");
							dl.show();
							Goods.present(res.uid+"", goods, new IDataRes() {
								@Override
								public void run(String data, String msg, int status) {
									dl.close();
									Global.msg(msg);
									if(status>=0){
										// Success flags ActivityMyGoods to reload and finishes the
										// friend list; onActionOK is not called on this path.
										ActivityMyGoods.updateGoods = true;
										actFri.finish();
									}
								}
								
							});
						}
					});
				}
			});
		}
	}

}
