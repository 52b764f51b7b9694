package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.JsonRes;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class GAnswer {
  public String aid = "0";
  public String answer_content = "";
  public String topic_id = "0";
  public long add_time;

  public long agree_count;
  public long comment_count;
  public long birthday;
  public long user_id;
  public String user_name = "";
  public String avatar_file = "";
  public String verified = "";
  public String info = "";
  public int sex;
  public int group_id;

  @ArrayType(WebFile.class)
  public ArrayList<WebFile> has_attach = new ArrayList<WebFile>();

  public String getAudio() {
    return WebFile.getAudio(has_attach);
  }

  public String getImage() {
    return WebFile.getImage(has_attach);
  }

  public static void getList(String topic_id, String answer_id, int list_count, IDataListRes<GAnswer> res) {
    Async.getData(
        res,
        HttpUtils.group_answer_list,
        GAnswer.class,
        Global.pair("answer_id", answer_id + ""),
        Global.pair("topic_id", topic_id + ""),
        Global.pair("list_count", list_count + ""));
  }
  
  public static void getOne(String one_answer, IDataListRes<GAnswer> res) {
    Async.getData(
        res,
        HttpUtils.group_answer_list,
        GAnswer.class,
        Global.pair("one_answer", one_answer + ""));
  }

  // 增加一条回答，先上传语音/图片附件再发布
  public static void add(final String answer_content, final String topic_id, final String voice, final String image,
      final IDataRes res) {
    Global.run2(new Runnable() {
      @Override
      public void run() {
        try {
          PublishGroup p = new PublishGroup();
          
          if (voice != null && voice.length() > 0)
            p.uploadFile(voice, WebFile.Type.audio, null);
          if (image != null && image.length() > 0)
            p.uploadFile(image, WebFile.Type.image, null);

          final JsonRes par = p.publishAnswer(topic_id, answer_content);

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
