/*
 * Models a user in a fan or follow list. It wraps the paged list requests and the follow and
 * unfollow calls, each of which passes its arguments as form pairs to Async.getData.
 */
package com.data.model;

import com.alrebex.util.HttpUtils;

import org.apache.http.message.BasicNameValuePair;

public class UserFollow {
	public long uid;
	public String avatar_file = ""; // 头像
	public String user_name = ""; // 用户名
	public String city = "";// 所在地
	public String grade = "";// 所教年级
	public long add_time;
	public long birthday;
	public String verified = "";
	public boolean is_invite = false;
	public int friend_count;
	public int fans_count;
	public int sex;

	/**
	 * 获取粉丝
	 * 
	 * @param pos
	 *            分页数据位置
	 * @param count
	 *            加载数量
	 */
	public static void getFan(Object uid, int pos, int count, IDataListRes<UserFollow> res) {
		// pos and count go out as list_pos and list_count for paging. uid accepts any object and
		// is converted with + "", so null becomes the text null.
		Async.getData(res, HttpUtils.fan_list, UserFollow.class,
				new BasicNameValuePair("uid", uid + ""),
				new BasicNameValuePair("list_count", count + ""),
				new BasicNameValuePair("list_pos", pos + ""));
	}

	/** 按 type 获取粉丝 */
	public static void getList(Object uid, String type, int pos, int count, IDataListRes<UserFollow> res) {
		// Same request as getFan, with an extra type pair.
		Async.getData(res, HttpUtils.fan_list, UserFollow.class,
				new BasicNameValuePair("uid", uid + ""),
				new BasicNameValuePair("type", type + ""),
				new BasicNameValuePair("list_count", count + ""),
				new BasicNameValuePair("list_pos", pos + ""));
	}

	/**
	 * 获取我关注的人
	 */
	public static void getFollow(Object uid, int pos, int count, IDataListRes<UserFollow> res) {
		// Here uid.toString() throws a NullPointerException for a null uid, whereas the other
		// methods would send null as text.
		Async.getData(res, HttpUtils.follow_list, UserFollow.class,
				new BasicNameValuePair("uid", uid.toString()),
				new BasicNameValuePair("list_count", count + ""),
				new BasicNameValuePair("list_pos", pos + ""));
	}

	/**
	 * @param fan_uid
	 *            : 粉丝 ID
	 * @param friend_uid
	 *            关注者 对应 粉丝 ID
	 */
	public static void addFollow(Object fan_uid, Object friend_uid, IDataRes res) {
		// addFollow and delFollow send the same two pairs and differ only in endpoint.
		Async.getData(res, HttpUtils.follow, new BasicNameValuePair("fans_uid", fan_uid + ""),
				new BasicNameValuePair("friend_uid", friend_uid + ""));
	}

	/**
	 * @param fans_uid
	 *            : 粉丝 ID
	 * @param friend_uid
	 *            关注者 对应 粉丝 ID
	 */
	public static void delFollow(Object fans_uid, Object friend_uid, IDataRes res) {
		Async.getData(res, HttpUtils.del_follow, new BasicNameValuePair("fans_uid", fans_uid + ""),
				new BasicNameValuePair("friend_uid", friend_uid + ""));
	}

}
