/*
 * Process-wide static state and helpers. It keeps the logged-in user in memory and saves it to
 * SharedPreferences through reflection over public fields, builds a SQLite database on first use,
 * and caches groups loaded through Group.getListByUID. It also parses strings into numbers and
 * toggles TextViews between collapsed and expanded. readUser and writeUser are a pair over
 * fileToObj and objToFile, and createDb assumes getDb has already set db.
 */
package com.df.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.data.db.DbSqlite;
import com.data.model.Addr;
import com.data.model.CourseVideo;
import com.data.model.Group;
import com.data.model.IDataListRes;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.data.model.Notify;
import com.data.model.UserInfo;
import com.tellarix.xueba.R;
import com.alrebex.activity.message.ChatActivity;
import com.alrebex.dialog.DialogLoad;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Var {
	static final String UserFile = "UserPrefsFile";
	public static int pageCount = 20;// 分页
	public static HashMap<Long, ChatActivity> chatMap = new HashMap<Long, ChatActivity>();
	/**
	 * getAllGroup treats an empty map as not yet loaded, and getJoinGroup reads whatever the map
	 * currently holds.
	 */
	public static HashMap<Integer, Group> allGroup = new HashMap<Integer, Group>();
	public static interface GroupRes {
		void run(HashMap<Integer, Group> groups);
	}

	/**
	 * The result follows HashMap iteration order, not group id order.
	 */
	public static ArrayList<Group> getJoinGroup() {
		ArrayList<Group> al = new ArrayList<Group>();
		for (Map.Entry<Integer, Group> g : allGroup.entrySet()) {
			if (g.getValue().is_join > 0)
				al.add(g.getValue());
		}
		return al;
	}

	public static void getAllGroup(Activity cont, final GroupRes res) {
		// On an empty cache res.run is called once, after loading; otherwise at once.
		if (allGroup.size() < 1) {
			final DialogLoad dl = new DialogLoad(cont, "加载中...");
			dl.show();
			Group.getListByUID(user.uid, new IDataListRes<Group>() {
				@Override
				public void run(ArrayList<Group> list, String msg, int status) {
					dl.close();
					// The dialog is closed first. On failure (status below zero) the message is
					// shown, but res.run still receives allGroup, which may still be empty.
					if (status < 0)
						Global.msg(msg);
					res.run(allGroup);
				}
			});
			return;
		}
		res.run(allGroup);
	}

	// Sqlite
	public static DbSqlite db = null;

	/**
	 * Because the method is synchronized, concurrent first calls build only one DbSqlite and run
	 * createDb once.
	 */
	public synchronized static DbSqlite getDb() {
		if (db == null) {
			db = new DbSqlite(Sys.getDataDir() + "video/user.db", 1, new Class[] { Addr.Province.class,
					Addr.City.class, Addr.District.class, CourseVideo.class });
			createDb();
		}
		return db;
	}

	/**
	 * All three tables share one try block, so an exception on an earlier table skips the later
	 * ones and is only logged.
	 */
	public synchronized static void createDb() {
		try {
			db.createTable(Notify.tableName(), Notify.class);
			db.createTable(Inbox.tableName(), Inbox.class);
			db.createTable(InboxDialog.tableName(), InboxDialog.class);
		} catch (Exception e) {
			Sys.writeLog(e.toString());
		}
	}

	public static boolean isLogin() {
		return user.uid > 0;
	}

	public static UserInfo user = new UserInfo();

	public static void readUser() {
		Var.fileToObj(Var.UserFile, Var.user);
	}

	public static void writeUser() {
		objToFile(user, Var.UserFile);
	}

	/**
	 * The new object replaces Var.user and is mutated to keep the previous salt before it is
	 * saved.
	 */
	public static void writeUser(UserInfo user) {
		String s = Var.user.salt;
		Var.user = user;
		Var.user.salt = s;
		Var.objToFile(user, Var.UserFile);
	}

	/**
	 * Only uid is reset in memory, which is enough to make isLogin return false. The other user
	 * fields stay until the object is replaced.
	 */
	public static void clearUser() {
		Var.user.uid = 0;
		SharedPreferences settings = Global.appContext.getSharedPreferences(Var.UserFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static String getSex(int sex) {
		return sex == 1 ? "男" : "女";
	}

	public static String getDegree(String verified) {
		return verified.equals("teacher") ? "老师" : "";
	}

	/**
	 * Parsing goes through double, so "3.7" gives 3. Null or empty input gives 0, and non-numeric
	 * text throws NumberFormatException.
	 */
	public static int toInt(String str) {
		return (str != null && str.length() > 0) ? (int) Double.parseDouble(str) : 0;
	}

	public static long toLong(String str) {
		return (str != null && str.length() > 0) ? Long.parseLong(str) : 0;
	}

	public static double toDouble(String str) {
		return (str != null && str.length() > 0) ? Double.parseDouble(str) : 0;
	}

	/**
	 * Every public field, inherited ones included, is stored as its toString text. A null field
	 * throws inside the try and is skipped, so its stored key keeps its old value.
	 */
	public static void objToFile(Object obj, String file) {
		if (Global.appContext == null)
			return;
		SharedPreferences settings = Global.appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (Field f : obj.getClass().getFields()) {
			try {
				editor.putString(f.getName(), f.get(obj).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * Only String, int, long, double and boolean fields are restored. Missing keys give "", 0 or
	 * false. For example, a stored "5" goes back into an int field as 5.
	 */
	public static void fileToObj(String file, Object obj) {
		if (Global.appContext == null)
			return;
		SharedPreferences settings = Global.appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		for (Field f : obj.getClass().getFields()) {
			try {
				if (f.getType() == String.class)
					f.set(obj, settings.getString(f.getName(), ""));
				else if (f.getType() == int.class)
					f.set(obj, Integer.parseInt(settings.getString(f.getName(), "0")));
				else if (f.getType() == long.class)
					f.set(obj, Long.parseLong(settings.getString(f.getName(), "0")));
				else if (f.getType() == double.class)
					f.set(obj, Double.parseDouble(settings.getString(f.getName(), "0")));
				else if (f.getType() == boolean.class)
					f.set(obj, Boolean.parseBoolean(settings.getString(f.getName(), "false")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * textRoll and textUnroll install each other as the click listener, so each tap switches
	 * between one line and full text.
	 */
	static void textRoll(final TextView tv) {
		tv.setSingleLine(true);
		tv.setOnClickListener(new Sys.OnClickListener() {
			public void run(View vi) throws Exception {
				textUnroll(tv);
			};
		});
	}

	static void textUnroll(final TextView tv) {
		tv.setSingleLine(false);
		tv.setOnClickListener(new Sys.OnClickListener() {
			public void run(View vi) throws Exception {
				textRoll(tv);
			};
		});
	}

	public static void arrowUp(View v) {
		Animation animation = AnimationUtils.loadAnimation(Sys.appContext, R.anim.rotate_up);
		v.startAnimation(animation);
	}

	public static void arrowDown(View v) {
		Animation animation = AnimationUtils.loadAnimation(Sys.appContext, R.anim.rotate_down);
		v.startAnimation(animation);
	}

	public static void textViewRoll(final TextView tv) {
		// post defers the check until after layout, when getLineCount is valid. Only text longer
		// than one line gets the ellipsis and the tap toggle.
		tv.post(new Runnable() {// 根据行数折叠
			@Override
			public void run() {
				if (tv.getLineCount() > 1) {
					tv.setEllipsize(TextUtils.TruncateAt.END);
					textRoll(tv);
				}
			}
		});
	}
}
