/*
 * Holds one row of a user ranking and fetches a list of such rows. getList sends list_count, order
 * and is_teacher as text, together with UserRank.class, for a typed list callback.
 */
package com.data.model;

import com.df.global.Global;
import com.alrebex.util.HttpUtils;

public class UserRank {
	public long uid;
	public String user_name = "";
	public String avatar_file = "";
	public int sex = 2;
	public String verified = "";
	public String grade = "小学";
	public int accept_count;
	public long birthday;
	public int week;
	public int month;
	public int integral;

	public static void getList(String order, int is_teacher, int count,
			final IDataListRes<UserRank> res) {
		Async.getData(res, HttpUtils.user_rank, UserRank.class,
				Global.pair("list_count", count + ""), Global.pair("order", order + ""),
				Global.pair("is_teacher", is_teacher + ""));
	}

	/**
	 * Nine order keys. getList sends its order argument unchanged, so a caller can pass
	 * orderStr[i].
	 */
	public static String[] orderStr = { "week_adopt", "month_adopt",
			"accept_count", "week_score", "month_score", "integral",
			"week_donation", "month_donation", "all_donation" };
}
