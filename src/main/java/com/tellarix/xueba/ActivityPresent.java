/*
 * Reuses the shop screen to list goods the user has bought (state STATE_BUY) so one can be given
 * away. Started with a recipient uid, a tap opens Dialog_goods for that user, and the dialog's
 * onActionOK reloads the list. Started with a selection callback instead, a tap closes the screen
 * and hands the chosen item back. It overrides ActivityShop's initList and initData, hides the
 * shop's buttons, and turns off the coin display.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.view.View;

import com.data.model.IDataListRes;
import com.data.model.UserGoods;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.Var;
import com.view.model.Item_user_goods;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.Dialog_goods;

import java.util.ArrayList;

public class ActivityPresent extends ActivityShop {
	public static void create(Context cont,long uid){
		Sys.startAct(cont, ActivityPresent.class,new Ifunc1<ActivityPresent>() {
			@Override
			public void run(ActivityPresent res) {
				res.user_id=uid;
			}
		});
	}
	
	public static void create(Context cont,Ifunc1<UserGoods> selRes){
		Sys.startAct(cont, ActivityPresent.class,new Ifunc1<ActivityPresent>() {
			@Override
			public void run(ActivityPresent res) {
				res.selectRes=selRes;
			}
		});
	}
	
	Ifunc1<UserGoods> selectRes=null;
	long user_id=0;
	
	@Override
	void initList() {
		lve=Item_user_goods.newListViewEx(this,gridViewGoods,false);
		hideButton();
		textViewNumber.setText("我的物品:");
		textViewTitle.setText("赠送礼物");
		if(selectRes!=null){
			lve.onItemClick=new ListViewEx.IListItem() {
				public void run(int index, View vi) throws Exception {
					UserGoods dat=(UserGoods) lve.get(index);
					// The screen is finished before the callback runs, so the caller receives the
					// item after this screen has been asked to close.
					finish();
					selectRes.run(dat);
				}
			};
		}else{
			lve.onItemClick=new ListViewEx.IListItem() {
				public void run(int index, View vi) throws Exception {
					UserGoods dat=(UserGoods) lve.get(index);
					Dialog_goods dg=new Dialog_goods(ActivityPresent.this,dat,user_id);
					dg.onActionOK=new Runnable() {
						@Override
						public void run() {
							initData();
							// Tells the gift screen to refresh its data.
							ActivityUserGift.updateGift=true;
						}
					};
					dg.show();
				}
			};
		}
	}
	
	@Override
	public void updateIntegral() {}
	
	@Override
	void initData() {
		final DialogLoad dl=new DialogLoad(this);dl.show();
		UserGoods.getList(Var.user.uid+"",UserGoods.State.STATE_BUY+"",new IDataListRes<UserGoods>() {
			public void run(ArrayList<UserGoods> list, String msg, int status) {
				dl.close();
				// Cleared before the status check, so a failed load leaves an empty list rather
				// than old rows.
				lve.clear();
				if(status<0){
					Global.msg(msg);return;
				}
				textViewNumber.setText("我的物品:"+list.size()+"个");
				lve.addList(list);
			}
		});
	}
}
