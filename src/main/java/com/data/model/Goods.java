package com.data.model;

import com.df.global.Global;
import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

public class Goods {
  public String gid = "";
  public String name = "";
  public int price;
  public int type;
  public long add_time;
  public int pawn_rate;
  public String img = "";
  public String info = "";

  public static class Type {
    public static final int virtual = 0;
    public static final int card = 1;
    public static final int real = 2;
  }

  public String getImg() {
    return img.length() > 0 ? HttpUtils.groupFile + img : "";
  }

  public static void getList(int type, IDataListRes<Goods> res) {
    Async.getData(res, HttpUtils.goods_list, Goods.class,
        Sys.pair("type", "" + type));
  }

  public static void buy(String goods_id, IDataRes res) {
    Async.getData(res, HttpUtils.goods_buy,
        Global.pair("goods_id", goods_id));
  }

  public static void present(String target_uid, UserGoods ug, IDataRes res) {
    Async.getData(res, HttpUtils.goods_present,
        Global.pair("target_uid", target_uid), Global.pair("user_goods", ug.id));
  }

  public static void pawn(UserGoods ug, IDataRes res) {
    Async.getData(res, HttpUtils.goods_pawn,
        Global.pair("user_goods", ug.id));
  }
}
