/*
 * Holds a user profile as public fields and gathers the static calls that read and change it on
 * the server. Most static methods turn their arguments into name-value pairs, usually with + "" so
 * a null becomes the text "null". They pass these pairs, an HttpUtils endpoint and the caller's
 * callback to Async.getData, and the ones that also pass UserInfo.class give the typed callback a
 * UserInfo. uploadAvatar works differently: it posts the file itself, renames the local copy,
 * updates Var.user, saves it with Var.writeUser and then reports back through Global.runOnUi.
 */
package com.data.model;

import com.df.global.Global;
import com.df.global.ParseJson;
import com.df.global.Var;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;

public class UserInfo {
	public long uid;
	public String user_name = "";
	public String avatar_file = "";
	public String email = "";
	public String salt = "";
	public int sex = 2;
	/**
	 * verified starts as "" rather than null, so isTeacher() can run on a fresh object and returns
	 * false.
	 */
	public String verified = "";
	/**
	 * True when ver contains "teach", or contains "univer" through isUniversity. ver must not be
	 * null, or contains throws NullPointerException. Example: "university" fails the first test
	 * and passes the second, so the result is true.
	 */
	public static boolean isTeacher(String ver)
	{
		return ver.contains("teach")||isUniversity(ver);
	}
	public static boolean isUniversity(String ver)
	{
		return ver.contains("univer");
	}
	/**
	 * Checks "teach" before "univer", so a value holding both gets the first label, and a value
	 * holding neither gets "". Example: "univer_x" skips the first branch and returns the second
	 * label.
	 */
	public static String teacherInfo(String ver)
	{
		if (ver.contains("teach"))
		{
			return "老师";
		}
		else if (ver.contains("univer"))
		{
			return "大学生";
		} else {
			return "";
		}
	}
	public boolean isTeacher()
	{
		return isTeacher(verified);
	}
	public String grade = "小学";
	public String introduction = "";
	public int friend_count;
	public int fans_count;
	public int integral;
	public int is_follow;
	public int is_fan;
	public int forbidden;
	public String qq_number = "";
	public String mobile = "";
	public int month1 = 0;
	public int month2 = 0;
	public int month3 = 0;
	public int gift_count = 0;
	public int has_teach = 0;
	public int accept_count;
	public long birthday;
	public int province_id;
	public int city_id;
	public int district_id;
	public String invite_code = "";//我的邀请码
	public String other_invite_code = "";//填写的他人邀请码
	public int invite_count = 0;//邀请人数

	/**
	 * uid and my_uid are Objects joined with "", so a Long, an Integer or a String all work. The
	 * UserInfo.class argument lets the typed callback receive a UserInfo.
	 */
	public static void getInfo(Object uid, Object my_uid,
			final IDataModRes<UserInfo> res) {
		Async.getData(res, HttpUtils.user_info, UserInfo.class,
				new BasicNameValuePair("uid", uid + ""),
				new BasicNameValuePair("my_uid", my_uid + ""));
	}

	/**
	 * Unlike getInfo, this overload sends only a "login" pair to the user_info endpoint and passes
	 * no model class, so the caller gets the untyped IDataRes form.
	 */
	public static void login(String uid, final IDataRes res) {
		Async.getData(res, HttpUtils.user_info, new BasicNameValuePair("login",
				uid + ""));
	}

	public static void addIntegral(int type, final IDataRes res) {
		Async.getData(res, HttpUtils.add_integral, Global.pair("type", type
				+ ""));
	}

	/**
	 * Fire-and-forget form of addIntegral. The callback ignores data, message and status, so the
	 * caller never sees a failure.
	 */
	public static void setAddIntegral(final int type) {
		addIntegral(type, new IDataRes() {
			@Override
			public void run(String data, String msg, int status) {
			}
		});
	}

	/**
	 * Four distinct int codes, 0 to 3, kept as plain constants, so any int still compiles where
	 * one of them is expected.
	 */
	public static class Type {
		public static final int sharedQQ = 0;
		public static final int sharedZone = 1;
		public static final int sharedWeiXin = 2;
		public static final int setUserInfo = 3;
	}

	/**
	 * The GPS coordinates arrive as strings and go out in the same request as the user name and
	 * password. Each value is sent as given, with only the + "" conversion.
	 */
	public static void login(String user_name, String password, String gps_x,
			String gps_y, final IDataModRes<UserInfo> res) {
		Async.getData(res, HttpUtils.login, UserInfo.class,
				new BasicNameValuePair("gps_x", gps_x + ""),
				new BasicNameValuePair("gps_y", gps_y + ""),
				new BasicNameValuePair("user_name", user_name + ""),
				new BasicNameValuePair("password", password + ""));
	}

	/**
	 * Same shape as the password login, with QQ profile values in place of the password. All five
	 * values are sent as text.
	 */
	public static void qq_login(String nickname, String gender, String openid,
			String gps_x, String gps_y, final IDataModRes<UserInfo> res) {
		Async.getData(res, HttpUtils.qq_login, UserInfo.class,
				new BasicNameValuePair("nickname", nickname + ""),
				new BasicNameValuePair("gps_x", gps_x + ""),
				new BasicNameValuePair("gps_y", gps_y + ""),
				new BasicNameValuePair("gender", gender + ""),
				new BasicNameValuePair("openid", openid + ""));
	}

	public static void regist(String user_name, String password, String email,
			final IDataModRes<UserInfo> res) {
		Async.getData(res, HttpUtils.register, UserInfo.class,
				Global.pair("user_name", user_name), Global.pair("password",
						password + ""), Global.pair("email", email + ""));
	}

	/**
	 * Sends every editable profile field in one call. birthday is a long sent as its decimal text,
	 * so 123456 becomes "123456".
	 */
	public static void setInfo(Object uid, int sex, String grade, long birthday,
			String province, String introduction, final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("sex", sex + ""), Global.pair("grade", grade + ""),
				Global.pair("birthday", birthday + ""), Global.pair("province",
						province + ""), Global.pair("introduction",
						introduction + ""));
	}

	/**
	 * setgrade, setsex, setbirthday, setprovince and setintroduction each send uid plus one or two
	 * of setInfo's fields to the same set_user_info endpoint.
	 */
	public static void setgrade(Object uid, String grade, final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("grade", grade + ""));
	}

	public static void setsex(Object uid, int sex, final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("sex", sex + ""));
	}

	public static void setbirthday(Object uid, long birthday,
			final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("birthday", birthday + ""));
	}

	/**
	 * Sends province and city as text values. setCity sends numeric ids instead.
	 */
	public static void setprovince(Object uid, String province, String city,
			final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("province", province + ""), Global.pair("city", city
						+ ""));
	}

	/**
	 * The three ids go out as text, so 0 is sent as "0" rather than left out.
	 */
	public static void setCity(int province_id, int city_id, int district_id,
			final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info,
				Global.pair("province_id", province_id + ""), Global.pair(
						"district_id", district_id + ""), Global.pair(
						"city_id", city_id + ""));
	}

	/**
	 * Sends no uid pair, unlike setgrade and the other single-field setters.
	 */
	public static void setQQ(String qq, final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info,
				Global.pair("qq_number", qq + ""));
	}

	public static void setPhone(String phone, final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("phone", phone
				+ ""));
	}

	public static void setintroduction(Object uid, String introduction,
			final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info, Global.pair("uid", uid + ""),
				Global.pair("introduction", introduction + ""));
	}

	/**
	 * Uses its own set_name endpoint rather than set_user_info.
	 */
	public static void set_name(String user_name, final IDataRes res) {
		Async.getData(res, HttpUtils.set_name, Global.pair("user_name",
				user_name + ""));
	}

	/**
	 * Sends only my_uid and target_id, to the set_user_info endpoint.
	 */
	public static void forbidden(Object my_uid, Object target_id,
			final IDataRes res) {
		Async.getData(res, HttpUtils.set_user_info,
				Global.pair("my_uid", my_uid + ""), Global.pair("target_id",
						target_id + ""));
	}
	public static void set_invite_code(final String invite_code, final IDataRes res) {
		Async.getData(res, HttpUtils.set_invite_code,
				Global.pair("invite_code", invite_code + ""));
	}
	/**
	 * Sends the code together with device_id. set_invite_code sends the code alone, to a different
	 * endpoint.
	 */
	public static void act_invite_code(String invite_code, String device_id, final IDataRes res) {
		Async.getData(res, HttpUtils.act_invite_code,
				Global.pair("invite_code", invite_code + ""), Global.pair("device_id", device_id+""));
	}

	public static void uploadAvatar(final String uid, final String file,
			final IDataRes res, final Http.Progress prog) {
		Global.run2(new Runnable() {

			@Override
			public void run() {
				// parseJ is created before the try, so both the catch and the later UI callback
				// can read its data, msg and status.
				final ParseJson<UserInfo> parseJ = new ParseJson<UserInfo>(UserInfo.class);
				try {
					// The uid travels as a query parameter on the upload URL. After parsing, the
					// local file is renamed into the data dir's avatar folder as hash + "max.jpg";
					// for example, a hash of 12345 gives avatar/12345max.jpg.
					parseJ.GetData(Http.postFile(HttpUtils.upload_avatar
							+ "?uid=" + uid, file, prog));
					(new File(file)).renameTo(new File(Global.getDataDir()
							+ "avatar/" + parseJ.data.hashCode() + "max.jpg"));
					// Reached only when the upload, the parse and the hashCode call on parseJ.data
					// all succeed. A null data throws NullPointerException before this point and
					// lands in the catch.
					Var.user.avatar_file = parseJ.data;
					Var.writeUser();
				} catch (Exception e) {
					// Any Exception turns into status -1 with a fixed network-error message. data
					// keeps whatever GetData had set.
					parseJ.status = -1;
					parseJ.msg = "网络异常.";
				}
				// Runs after the try whichever way it ended, so the caller is answered once on
				// success or failure, through Global.runOnUi.
				Global.runOnUi(new Runnable() {

					@Override
					public void run() {
						res.run(parseJ.data, parseJ.msg, parseJ.status);
					}
				});

			}
		});
	}

}
