package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.JsonRes;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class GComment {
  public long answer_id;
  public long cid;
  public String message = "";
  public long time;
  public String user_name = "";
  public String avatar_file = "";
  public String verified = "";
  @ArrayType(WebFile.class)
  public ArrayList<WebFile> has_attach = new ArrayList<WebFile>();

  public long user_id;
  public long birthday;
  public int sex;
  
  public static void getListByAnswerId(String answer_id, int pos, int count, IDataListRes<GComment> res) {
    Async.getData(res, HttpUtils.group_comment_list, GComment.class, Global.pair("list_count", "" + count),
        Global.pair("list_pos", "" + pos), Global.pair("answer_id", answer_id + ""));
  }
  
  
//增加一条回复，先上传语音/图片附件再发布
  public static void add(final String content, final String answer_id, final String voice, final String image, final IDataRes res) {
    Global.run2(new Runnable() {
      @Override
      public void run() {
        try {
          PublishGroup p = new PublishGroup();
          
          if (voice != null && voice.length() > 0)
            p.uploadFile(voice, WebFile.Type.audio, null);
          if (image != null && image.length() > 0)
            p.uploadFile(image, WebFile.Type.image, null);

          final JsonRes par = p.publishComment(answer_id, content);

          Global.runOnUi(new Runnable() {
            @Override
            public void run() {
              res.run(par.data, par.msg, par.status);
            }
          });

        } catch (final Exception e) {
          Global.runOnUi(new Runnable() {
            @Override
            public void run() {
              res.run("", e.getMessage(), -1);
            }
          });
        }
      }
    });
  }
}
