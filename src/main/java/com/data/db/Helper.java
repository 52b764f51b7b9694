/*
 * Separate SQLiteOpenHelper for a database named user.db at version 1. On first creation it runs
 * each statement in tableInfo, which currently defines only user_info. onUpgrade reruns onCreate
 * with the same plain CREATE TABLE statements and drops nothing. The public inbox, inbox_dialog,
 * inbox_index and notify statements are not run by onCreate, so callers that need those tables
 * execute them directly.
 */
package com.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.df.global.Global;

public class Helper extends SQLiteOpenHelper {
	public  Helper() {
		super(Global.appContext, DATABASE_NAME, null, DATABASE_VERSION );
	}
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "user.db";
	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String sql:tableInfo){
			db.execSQL(sql);
		}
	}
	
	
	public static final String inbox="CREATE TABLE inbox$$ (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,dialog_id INTEGER,add_time  INTEGER,uid  INTEGER,message  TEXT,user_name TEXT);";
	
	public static final String inbox_dialog="CREATE TABLE inbox_dialog$$ (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,sender_uid  INTEGER,sender_unread  INTEGER,recipient_uid  INTEGER,recipient_unread  INTEGER,add_time  INTEGER,update_time  INTEGER,sender_count  INTEGER,recipient_count  INTEGER,user_name TEXT,avatar_file TEXT,sex INTEGER,birthday INTEGER,verified TEXT);";	
	
	//创建索引
	public final static String inbox_index="CREATE INDEX did ON inbox$$ (dialog_id ASC);";
	
	public static final String notify="CREATE TABLE notify$$ (notification_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,sender_uid  INTEGER,recipient_uid  INTEGER,action_type  INTEGER,add_time  INTEGER,read_flag  INTEGER,question_id  INTEGER,item_id  INTEGER,comment_id  INTEGER,user_name TEXT,avatar_file TEXT,sex INTEGER,birthday INTEGER,verified TEXT,ques_content TEXT,content TEXT);";
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		onCreate(db);
	}

	/**
	 * Statements run in array order when the database is first created; a new table is created
	 * only if its statement is added here.
	 */
	static final String[] tableInfo={
			//用户
			"CREATE TABLE user_info ( uid  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,user_name  TEXT,avatar_file  TEXT,email  TEXT,salt  TEXT,sex  INTEGER,birthday  INTEGER,province  TEXT,city  TEXT,fans_count  INTEGER,friend_count  INTEGER,accept_count  INTEGER,forbidden  INTEGER,grade  TEXT,introduction  TEXT,is_follow  INTEGER,verified TEXT);",
		
	};
}
