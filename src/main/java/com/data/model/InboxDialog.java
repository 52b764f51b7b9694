/*
 * Persists message dialogs in a per-user local table and keeps them in step with the server. Local
 * listing reads the table from m() directly, while paging, marking read and deleting go through
 * Async.getData. Those server calls change local rows only on a non-negative status, then pass the
 * reply on. Var.user must be set first, since tableName uses its uid.
 */
package com.data.model;

import com.data.db.DbAutoincrement;
import com.data.db.DbIndex;
import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.df.global.Global;
import com.df.global.Var;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class InboxDialog {
	@DbPrimary
	@DbAutoincrement
	public long id;
	
	@DbIndex
	public long		update_time;
	public long		recipient_uid;
	public long		sender_uid;
	public long		recipient_unread;
	public long		sender_unread;
	public long		recipient_count;
	public long		sender_count;
	
	public String   user_name   = "";
	public int      sex;
	public long		birthday;
	public String   avatar_file = "";
	public String	verified	= "";
	public long		add_time;
	
	/**
	 * Column metadata built once from this class's fields and shared by every DbModel that m()
	 * creates.
	 */
	static TableInfo<InboxDialog> info = new TableInfo<InboxDialog>(InboxDialog.class);
	
	public static void getListByUID(long uid, final IDataListRes<InboxDialog> res)
	{
		// The table is already scoped to the current user by tableName, so this query has no uid
		// condition; rows come newest update first.
		ArrayList<InboxDialog> rows = InboxDialog.m().orderDesc("update_time").get();
		res.run(rows, "成功", 0);
	}
	
	public static void getListByMoreId(long uid, long	last_id, final IDataListRes<InboxDialog> res)
	{
		Async.getData(res, HttpUtils.list_dialog, InboxDialog.class, 
				Global.pair("dialog_id", last_id+""),
				Global.pair("sender_uid", uid+""),
				Global.pair("recipient_uid", uid+""));
	}
	
	public static void read(long uid, final InboxDialog inbox, final IDataRes res2)
	{
		IDataRes res = new IDataRes() {
			
			@Override
			public void run(String data, String msg, int status) {
				// Local unread counters are cleared only after the server accepts the read, yet
				// res2 runs either way so the caller also sees failures.
				if( status>=0 ){
					DbModel<InboxDialog> mInboxDia = InboxDialog.m();
					inbox.recipient_unread = 0;
					inbox.sender_unread	   = 0;
					try {
						mInboxDia.update(inbox);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				res2.run(data, msg, status);
			}
		};
		
		Async.getData(res, HttpUtils.read, Global.pair("uid", ""+uid), Global.pair("did", inbox.id+""));
	}
	
	public static void delByDialogId(long uid, final long dialog_id, final IDataRes res)
	{
		Async.getData(new IDataRes(){
			@Override
			public void run(String data, String msg, int status) {
				
				if(status>=0){
					//delete local
					try {
						// The dialog's messages are deleted before the dialog row, and
						// MessageActivity.showUnread runs after both.
						Inbox.m().andEqual("dialog_id", dialog_id).delete();
						InboxDialog.m().andEqual("id", dialog_id).delete();
						MessageActivity.showUnread();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(res!=null){
					res.run(data, msg, status);
				}
				
			}
			
		}, HttpUtils.del_inbox, Global.pair("uid", ""+uid), Global.pair("dialog_id", dialog_id+""));
	}
	
	public static String tableName()
	{
		// Example: with Var.user.uid 42 the table is inbox_dialog42, so each account keeps
		// separate dialogs.
		return "inbox_dialog"+Var.user.uid;
	}
	
	synchronized public static DbModel<InboxDialog> m() {
		return new DbModel<InboxDialog>(tableName(), info, Var.getDb());
	}
	
}
