/*
 * Carries the user's postal address and sends it to, or reads it from, the server. getAddStr
 * leaves the region naming to Addr.
 */
package com.data.model;

import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

public class UserAddress {
	public int province_id;
	public int city_id;
	public int district_id;
	public String mobile = "";
	public String real_name = "";
	public String addr = ""; // 地址
	public String code = "";// 邮编

	/** 返回 省 市 区 名字 */
	public static String getAddStr(int province_id, int city_id, int district_id) {
		return Addr.getAddStr(province_id, city_id, district_id);
	}

	/** 获取 我的地址 */
	public static void get(IDataModRes<UserAddress> res) {
		Async.getData(res, HttpUtils.get_address, UserAddress.class);
	}

	/** 设置 我的地址 */
	public static void set(UserAddress ua, IDataRes res) {
		// The int region ids are sent as strings, and the text fields go out exactly as held in
		// ua.
		Async.getData(res, HttpUtils.set_address, Sys.pair("mobile", ua.mobile),
				Sys.pair("province_id", ua.province_id + ""),
				Sys.pair("city_id", ua.city_id + ""),
				Sys.pair("district_id", ua.district_id + ""),
				Sys.pair("real_name", ua.real_name),
				Sys.pair("addr", ua.addr),
				Sys.pair("code", ua.code));
	}

}
