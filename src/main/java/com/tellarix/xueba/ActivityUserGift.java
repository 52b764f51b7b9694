/*
 * Reuses the shop screen to list the gifts a given user has received. It hides the address and
 * goods-type controls and turns the goods button into a shortcut for sending that user a present.
 * user_id comes from create and is sent as a string, together with the gift state, when the list
 * loads.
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
import com.view.model.Item_user_goods;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.Dialog_goods;

import java.util.ArrayList;

public class ActivityUserGift extends ActivityShop {
	/**
	 * Set elsewhere to request a refresh; updateIntegral reloads once and then clears it.
	 */
	public static boolean updateGift = false;
	long user_id = 0;

	public static void create(final Context cont, final long uid) {
		Sys.startAct(cont, ActivityUserGift.class, new Ifunc1<ActivityUserGift>() {
			@Override
			public void run(ActivityUserGift res) {
				res.user_id = uid;
			}
		});
	}

	@Override
	void initList() {
		lve = Item_user_goods.newListViewEx(this, gridViewGoods, false);
		buttonAddress.setVisibility(View.GONE);
		viewGoodsType.setVisibility(View.GONE);
		buttonGoods.setText("送礼物");
		buttonGoods.setOnClickListener(new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				ActivityPresent.create(ActivityUserGift.this, user_id);
			}
		});
		textViewNumber.setText("他的礼物:");
		textViewTitle.setText("他的礼物");
		lve.onItemClick = new ListViewEx.IListItem() {

			@Override
			public void run(int index, View vi) throws Exception {
				// Items are cast to UserGoods, the type that initData adds to the list.
				UserGoods dat = (UserGoods) lve.get(index);
				new Dialog_goods(ActivityUserGift.this, dat, true).show();
			}
		};
	}

	@Override
	public void updateIntegral() {
		if (updateGift) {
			initData();
			updateGift = false;
		}
	}

	@Override
	void initData() {
		final DialogLoad dl = new DialogLoad(this);
		dl.show();
		UserGoods.getList((user_id) + "", UserGoods.State.STATE_GIFT + "", new IDataListRes<UserGoods>() {
			@Override
			public void run(ArrayList<UserGoods> list, String msg, int status) {
				dl.close();
				// The list is cleared before the status check, so a failed request leaves it empty
				// and only the message shows.
				lve.clear();
				if (status < 0)
					Global.msg(msg);
				else {
					textViewNumber.setText("他的礼物:" + list.size() + "个");
					lve.addList(list);
				}
			}
		});
	}
}
