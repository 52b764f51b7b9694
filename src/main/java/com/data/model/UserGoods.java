/*
 * Describes one goods record owned by a user, with the state codes it can hold, and fetches a
 * user's goods list filtered by state.
 */
package com.data.model;

import com.df.global.Global;
import com.alrebex.util.HttpUtils;

public class UserGoods {

	public static class State {
		/** 购买 */
		public final static int STATE_BUY = 0;
		/** 赠送 */
		public final static int STATE_GIFT = 1;
		/** 典当 */
		public final static int STATE_PAWN = 2;
		/** 授权 */
		public final static int STATE_GRANT = 3;
	}

	/**
	 * Holds the states as strings in the order gift then buy, giving 1 and 0.
	 */
	public static String[] stateGroup = {
			State.STATE_GIFT + "",
			State.STATE_BUY + ""
	};

	/** id */
	public String id = "";
	/** 商品ID */
	public String goods_id = "";
	/** 名字 */
	public String name = "";
	/** 图片 */
	public String img = "";
	/** 类型 */
	public int type;
	/** 状态 */
	public int state;
	/** 典当比率 */
	public int pawn_rate;
	/** 价格 */
	public int price;

	/** 用户ID */
	public long uid = 0;
	/** 用户名 */
	public String user_name = "";
	/** 头像 */
	public String avatar_file = "";
	/** 更新时间 */
	public long update_time;
	/** 性别 */
	public int sex;

	/** 图片 */
	public String getImg() {
		// An empty img yields an empty string; otherwise HttpUtils.groupFile is prefixed.
		return img.length() > 0
				? HttpUtils.groupFile + img : "";
	}

	public static void getList(String uid, String state, IDataListRes<UserGoods> res) {
		// uid and state are passed without conversion, so they must already be strings.
		Async.getData(res, HttpUtils.user_goods_list, UserGoods.class,
				Global.pair("uid", uid),
				Global.pair("state", state)
		);
	}
}
