/*
 * Describes a gift record and fetches one page of them from the server, sending limit and offset
 * as strings through Async.getData.
 */
package com.data.model;

import com.df.global.Global;
import com.alrebex.util.HttpUtils;

public class Present {
	public String	name     = "";
	public int		price;
	public String	pid		 = "0";
	public String	user_id	 = "0";
	public String	target_uid = "0";
	public long		add_time = 0;
	public String   user_name = "";
	public String	target_name = "";
	
	public static void getList(int limit, int offset, final IDataListRes<Present> res)
	{
		Async.getData(res, HttpUtils.goods_present_list, Present.class, Global.pair("limit", ""+limit), Global.pair("offset", ""+offset));
	}
}
