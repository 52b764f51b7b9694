/*
 * Models a discussion topic as parsed from JSON and wraps the topic requests. The list readers all
 * call the same group_topic_list endpoint and differ only in which filter pairs they send. add
 * runs on a Global.run2 task: it uploads optional audio and image files through one PublishGroup,
 * publishes the topic, and hands the outcome to res via Global.runOnUi.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.JsonRes;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Topic {

	public String tid = "";// 主题ID
	public String title = "";// 主题标题
	public String content = "";// 主题内容
	public long add_time; // 发表日期
	public String answer_count = "0"; // 回复数量
	public String view_count = "0"; // 阅读量
	public int agree_count = 0;// 点赞数
	public long update_time; // 更新时间
	public String last_answer = "0";// 最后回复时间
	public String user_name = ""; // 用户名
	public long published_uid;// 发布用户ID
	public String avatar_file = ""; // 头像
	public int sex;
	public long birthday; // 用户生日
	public String verified = ""; // 教师身份认证信息
	public long group_id;
	@ArrayType(WebFile.class)
	public ArrayList<WebFile> has_attach = new ArrayList<WebFile>();

	/** 音频 */
	public String getAudio() {
		// Delegates to WebFile with the whole has_attach list, as getImage does below.
		return WebFile.getAudio(has_attach);
	}

	/** 图片 */
	public String getImage() {
		return WebFile.getImage(has_attach);
	}

	public static void add_topic_view(String tid, IDataRes res) {
		Async.getData(res, HttpUtils.add_topic_view,
				Global.pair("tid", tid + "")
		);
	}

	public static void getList(String last_answer, String group_id,
			int list_count, IDataListRes<Topic> res) {
		// Filters by group_id. last_answer and list_count go with the other list variants below as
		// well, and a null argument is sent as the text null because of the + "" conversion.
		Async.getData(res, HttpUtils.group_topic_list, Topic.class,
				Global.pair("last_answer", last_answer + ""),
				Global.pair("group_id", group_id + ""),
				Global.pair("list_count", list_count + "")
		);
	}

	/** 获取单个用户的话题 */
	public static void getListByUid(String user_id, String last_answer,
			int list_count, IDataListRes<Topic> res) {
		Async.getData(res, HttpUtils.group_topic_list, Topic.class,
				Global.pair("user_id", user_id + ""),
				Global.pair("last_answer", last_answer + ""),
				Global.pair("list_count", list_count + "")
		);
	}

	/** 获取单个用户的话题, 且不包含隐秘问题 */
	public static void getListByUidHideSecret(String user_id, String last_answer,
			int list_count, IDataListRes<Topic> res) {
		// Differs from getListByUid only by the extra hide_s pair, fixed at 1.
		Async.getData(res, HttpUtils.group_topic_list, Topic.class,
				Global.pair("user_id", user_id + ""),
				Global.pair("last_answer", last_answer + ""),
				Global.pair("hide_s", "1"),
				Global.pair("list_count", list_count + "")
		);
	}

	public static void getListByAnswUid(String answer_uid, String last_answer,
			int list_count, IDataListRes<Topic> res) {
		Async.getData(res, HttpUtils.group_topic_list, Topic.class,
				Global.pair("answer_uid", answer_uid + ""),
				Global.pair("last_answer", last_answer + ""),
				Global.pair("list_count", list_count + "")
		);
	}

	/** 获取单个话题 */
	public static void getById(String one_topic, IDataListRes<Topic> res) {
		// Sends only one_topic, so the answer still arrives as a list through IDataListRes.
		Async.getData(res, HttpUtils.group_topic_list, Topic.class,
				Global.pair("one_topic", one_topic + "")
		);
	}

	/** 点赞 */
	public static void thank(String tid, IDataRes res) {
		Async.getData(res, HttpUtils.thanks_topic,
				Global.pair("tid", tid + "")
		);
	}

	/**
	 * 新增话题
	 * 
	 * @param voice
	 *            音频文件路径
	 * @param image
	 *            图片文件路径
	 */
	public static void add(final String title, final String content, final String group_id, final String voice, final String image, final IDataRes res) {
		Global.run2(new Runnable() {

			@Override
			public void run() {
				try {
					PublishGroup p = new PublishGroup();
					// Each file is uploaded only when its path is non-null and non-empty. Both
					// uploads go through the same PublishGroup p before publishTopic is called.
					if (voice != null && voice.length() > 0) {
						p.uploadFile(voice, WebFile.Type.audio, null);
					}
					if (image != null && image.length() > 0) {
						p.uploadFile(image, WebFile.Type.image, null);
					}
					final JsonRes par = p.publishTopic(title, content, group_id);

					Global.runOnUi(new Runnable() {
						@Override
						public void run() {
							// A normal reply passes the server's own status through. A thrown
							// error is instead reported as status -1 with an empty data string.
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
