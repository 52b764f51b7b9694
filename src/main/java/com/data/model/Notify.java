/*
 * Stores the current user's notifications in a per-user local table and keeps it in step with the
 * server. getList reads local rows on a background thread and delivers them on the UI thread;
 * countUnread queries the table directly, and getListByMoreId pages from the server after a given
 * id. read and delByUID call the server first and touch local rows only when the status is
 * non-negative, then hand the reply to the caller's callback if one was given.
 */
package com.data.model;

import com.data.db.DbAutoincrement;
import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.df.global.Global;
import com.df.global.Var;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Notify {
	@DbAutoincrement
    @DbPrimary
	public long		notification_id;
	
	public int		action_type;
	public long		item_id;
	public long		recipient_uid;
	public long		sender_uid;
	public long		add_time;
	public int		read_flag;
	
	public long		birthday;
	public int		sex;
	public String	verified		= "";
	public String	user_name		= "";
	public String	avatar_file		= "";
	public long		question_id;
	public String   ques_content    = "";
	public long		comment_id;
	public String   content			= "";
	
	/**
	 * Action codes for notifications; the sequence skips 109 and 112.
	 */
	public static class Type {
		public static final int TYPE_CONTEXT				= 100;
		public static final int TYPE_PEOPLE_FOCUS			= 101;
		public static final int TYPE_NEW_ANSWER				= 102;
		public static final int TYPE_COMMENT_AT_ME			= 103;
		public static final int TYPE_INVITE_QUESTION		= 104;
		public static final int TYPE_ANSWER_COMMENT			= 105;
		public static final int TYPE_QUESTION_COMMENT		= 106;
		public static final int TYPE_ANSWER_AGREE			= 107;
		public static final int TYPE_ANSWER_THANK			= 108;
		public static final int TYPE_MOD_QUESTION			= 110;
		public static final int TYPE_REMOVE_ANSWER			= 111;
		public static final int TYPE_REDIRECT_QUESTION		= 113;
		public static final int TYPE_QUESTION_THANK			= 114;
		public static final int TYPE_ANSWER_AT_ME			= 115;
		public static final int TYPE_ANSWER_COMMENT_AT_ME	= 116;
		public static final int TYPE_ARTICLE_NEW_COMMENT	= 117;
		public static final int TYPE_ARTICLE_COMMENT_AT_ME	= 118;
		public static final int TYPE_SETBEST				= 119;	//你的回答被设为最佳答案了
		public static final int TYPE_GROUP_ANSWER			= 120;	//话题收到了回复
		public static final int TYPE_GROUP_COMMENT			= 121;	//话题回复收到了评论
		public static final int TYPE_USER_PRESENT			= 122;	//用户赠送商品
		public static final int TYPE_SET_INTEGRAL			= 123;	//设置积分
		public static final int TYPE_DONATION				= 124;	//赠送的商品感谢
		public static final int SEND_TEXT					= 125;	//发送文本消息
	}
	
	static TableInfo<Notify> info = new TableInfo<Notify>(Notify.class);
	public static void getList(final long uid, final int pos, final int count, final IDataListRes<Notify> res)
	{		
		Global.run(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a background thread; rows are newest first by descending id, with pos
				// and count passed to limit, and the list is final so the UI runnable can hand it
				// to res.
				final ArrayList<Notify> rows = Notify.m().limit(pos, count).orderDesc("notification_id").get();
				Global.runOnUi(new Runnable() {					
					@Override
					public void run() {
						res.run(rows, "成功", 0);
					}
				});
			}
		});
		
	}
	
	public static int countUnread()
	{
		// Counts rows whose read_flag is still 0, narrowing the long count to int.
		return (int) Notify.m().andEqual("read_flag", 0).count();
	}
	
	public static void read(long uid, final Notify notify, final IDataRes res)
	{
		// An already-read notification sends no request, and res is not called in that case.
		if( notify.read_flag > 0 ) {
			//local is read
			return;
		}
		
		IDataRes res2 = new IDataRes() {			
			@Override
			public void run(String data, String msg, int status) {
				
				if( status>=0 ){
					// Both the in-memory object and the stored row are marked read, so the
					// caller's copy and countUnread agree.
					notify.read_flag = 1;
					try {
						Notify.m().andEqual("notification_id", notify.notification_id).Update("read_flag=?", 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if( res!=null )res.run(data, msg, status);
			}
		};
		
		Async.getData(res2, HttpUtils.read_notify, Global.pair("uid", uid+""), Global.pair("notification_id", notify.notification_id+""));
	}
	
	public static void delByUID(long uid, final IDataRes res)
	{
		IDataRes res2 = new IDataRes(){
			@Override
			public void run(String data, String msg, int status) {
				if( status>=0 ){
					try {
						// Deletes every row in the current user's notify table, read or unread.
						Notify.m().delete();
						MessageActivity.showUnread();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(res!=null)res.run(data, msg, status);
			}
			
		};
		
		Async.getData(res2, HttpUtils.del_notify, Global.pair("uid", ""+uid));
	}
	
	public static void getListByMoreId(long uid, long last_id, final IDataListRes<Notify> res)
	{
		Async.getData(res, HttpUtils.notify_list, Notify.class, 
				Global.pair("nid", last_id+""), Global.pair("uid", uid+""));
	}

	public static String tableName()
	{
		// Example: for uid 42 the table is notify42.
		return "notify"+Var.user.uid;
	}
	
	synchronized public static DbModel<Notify> m() {
		return new DbModel<Notify>(tableName(), info, Var.getDb());
	}
}
