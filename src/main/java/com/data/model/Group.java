package com.data.model;

import com.df.global.Global;
import com.df.global.Var;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Group {
  public int id;
  public String title = "";
  public long create_time;
  public String intro = "";
  public long uid;
  public String img = "";
  public int is_secret;
  public String member_count = "0";
  public String topic_count = "0";
  public int is_join;

  public static void getRecommList(String uid, IDataListRes<Group> res) {
    Async.getData(res, HttpUtils.group_list, Group.class, Global.pair("uid", "" + uid),
        Global.pair("user_grade", "" + Var.user.grade), Global.pair("recomm", "1"));
  }
  
  public static void getListByUID(long uid, final IDataListRes<Group> res) {
    IDataListRes<Group> res2 = new IDataListRes<Group>() {
      @Override
      public void run(ArrayList<Group> list, String msg, int status) {
        if (status >= 0) {
          Var.allGroup.clear();
          for (Group g : list)
            Var.allGroup.put(g.id, g);
        }
        if (res != null)
          res.run(list, msg, status);
      }
    };
    
    Async.getData(res2, HttpUtils.group_list, Group.class, Global.pair("uid", "" + uid));
  }

  public static void join(long uid, final int group_id, final IDataRes res) {
    IDataRes res2 = new IDataRes() {
      @Override
      public void run(String data, String msg, int status) {
        res.run(data, msg, status);
        if (status >= 0) {
          Group g = Var.allGroup.get(group_id);
          if (g != null)
            g.is_join = 1;
        }
      }
    };
    Async.getData(res2, HttpUtils.join_group, Global.pair("uid", "" + uid),
        Global.pair("group_id", "" + group_id));
  }

  public static void exit(String uid, final int group_id, final IDataRes res) {
    IDataRes res2 = new IDataRes() {
      @Override
      public void run(String data, String msg, int status) {
        res.run(data, msg, status);
        if (status >= 0) {
          Group g = Var.allGroup.get(group_id);
          if (g != null)
            g.is_join = 0;
        }
      }
    };
    Async.getData(res2, HttpUtils.exit_group, Global.pair("uid", "" + uid),
        Global.pair("group_id", "" + group_id));
  }
}
