package com.data.model;

import com.data.db.DbAutoincrement;
import com.data.db.DbIndex;
import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.df.global.Global;
import com.df.global.Var;
import com.alrebex.receiver.Noti;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.Date;

public class Inbox {

  static TableInfo<Inbox> info = new TableInfo<Inbox>(Inbox.class);

  @DbAutoincrement
  @DbPrimary
  public long id;
  public long uid;
  public String message = "";
  @DbIndex
  public long add_time;
  @DbIndex
  public long dialog_id;
  public String user_name = "";

  public static void getListByDialogId(long uid, long dialog_id, int pos, int count, IDataListRes<Inbox> res) {
    ArrayList<Inbox> list = m().andEqual("dialog_id", dialog_id).limit(pos, count).orderDesc("id").get();

    res.run(list, "成功", 0);
  }

  public static void getListByMoreId(long uid, long id, IDataListRes<Inbox> res) {
    Async.getData(res, HttpUtils.list_message, Inbox.class,
        Global.pair("inbox_id", "" + id), Global.pair("uid", "" + uid));
  }

  public static void updateLoaclDialog(Object other_uid, int count) {
    long curTime = new Date().getTime() / 1000;
    DbModel<InboxDialog> m = InboxDialog.m();
    try {
      m.andEqual("recipient_uid", Var.user.uid).andEqual("sender_uid", other_uid)
          .Update("recipient_unread=recipient_unread+?,recipient_count=recipient_count+1,update_time=?", count, curTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      m.andEqual("sender_uid", Var.user.uid).andEqual("recipient_uid", other_uid)
          .Update("sender_unread=sender_unread+?,sender_count=sender_count+1,update_time=?", count, curTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int countUnread() {
    int count1 = (int) InboxDialog.m().andWhere("sender_uid=?", Var.user.uid).getOne("sum(sender_unread)");
    int count2 = (int) InboxDialog.m().andWhere("recipient_uid=?", Var.user.uid).getOne("sum(recipient_unread)");
    return count1 + count2;
  }

  public static void send(Object my_uid, Object recipient_uid, String msg, final IDataRes res) {
    IDataRes res2 = new IDataRes() {
      @Override
      public void run(String data, String msg, int status) {
        if (status >= 0)
          Noti.updateInbox(false);
        res.run(data, msg, status);
      }
    };
    Async.getData(res2, HttpUtils.send, Global.pair("uid", "" + my_uid),
        Global.pair("recipient", "" + recipient_uid), Global.pair("message", "" + msg));
  }

  public static void sendUserReport(Object my_uid, Object report_uid, String reason, final IDataRes res) {
    String url = HttpUtils.mainUrl + "people/" + report_uid;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + my_uid),
        Global.pair("reason", "" + reason), Global.pair("type", "user"),
        Global.pair("url", url), Global.pair("target_id", "" + report_uid));
  }

  public static void sendQuesReport(Object uid, String reason, long question_id, IDataRes res) {
    String url = HttpUtils.mainUrl + "question/" + question_id;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + uid),
        Global.pair("reason", "" + reason), Global.pair("type", "question"),
        Global.pair("url", url), Global.pair("target_id", "" + question_id));
  }
  
  public static void sendTopicReport(Object uid, String reason, String topic_id, IDataRes res) {
    String url = HttpUtils.mainUrl + "topic_info/" + topic_id;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + uid),
        Global.pair("reason", "" + reason), Global.pair("type", "topic"),
        Global.pair("url", url), Global.pair("target_id", "" + topic_id));
  }

  public static void sendAnswerReport(Object uid, String reason, long question_id, long answer_id, IDataRes res) {
    String url = HttpUtils.mainUrl + "question/" + question_id + "?rf-false__item_id-" + answer_id + "#!answer_"
        + answer_id;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + uid),
        Global.pair("reason", "" + reason), Global.pair("type", "answer"),
        Global.pair("url", url), Global.pair("target_id", "" + answer_id));
  }
  
  public static void sendTopicAnswerReport(Object uid, String reason, String t_id, String answer_id, IDataRes res) {
    String url = HttpUtils.mainUrl + "topic_info/" + t_id + "?rf-false__item_id-" + answer_id + "#!answer_"
        + answer_id;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + uid),
        Global.pair("reason", "" + reason), Global.pair("type", "answer"),
        Global.pair("url", url), Global.pair("target_id", "" + answer_id));
  }

  public static void sendCommentReport(Object uid, String reason, long question_id, long answer_id, long comment_id,
      IDataRes res) {
    String url = HttpUtils.mainUrl + "question/" + question_id + "?rf-false__item_id-" + answer_id + "#!answer_"
        + answer_id;
    Async.getData(res, HttpUtils.add_report, Global.pair("uid", "" + uid),
        Global.pair("reason", "" + reason), Global.pair("type", "comment"),
        Global.pair("url", url), Global.pair("target_id", "" + comment_id));
  }

  public static String tableName() {
    return "inbox" + Var.user.uid;
  }

  public synchronized static DbModel<Inbox> m() {
    return new DbModel<Inbox>(tableName(), info, Var.getDb());
  }
}
