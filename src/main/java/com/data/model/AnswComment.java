/*
 * Holds one comment on an answer, plus static helpers to list, add and delete comments. Listing
 * and deleting go through Async.getData. add() runs on Global.run: it uploads an optional image,
 * then an optional voice file, publishes the text and returns the result on the UI thread.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.ParseJson;
import com.alrebex.http.Publish;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class AnswComment {

	public long id;
	public long uid;
	public long birthday;
	public String message="";
	public String user_name="";
	public String verified="";
	public String avatar_file="";
	public long time;
	public long answer_id;
	public int sex;
	@ArrayType(Attach.class)
	public ArrayList<Attach> attach =new ArrayList<Attach>();
	
	/**
	 * Paged by list_pos and list_count and filtered by answer_id; getListByUID uses the same
	 * endpoint but filters by uid.
	 */
	public static void getListByAnswerId(long answer_id,int pos,int count,IDataListRes<AnswComment> res){
		Async.getData(res, HttpUtils.answer_comment_list,AnswComment.class, Global.pair("list_count", count+""),Global.pair("list_pos",pos+""),Global.pair("answer_id", answer_id+""));
	}
	
	public static void getListByUID(long uid,int pos,int count,IDataListRes<AnswComment> res){
		Async.getData(res, HttpUtils.answer_comment_list,AnswComment.class, Global.pair("list_count", count+""),Global.pair("list_pos",pos+""),Global.pair("uid", uid+""));
	}
	
	public static void add(final Object uid,final Object answer_id,final String comment_content,final String image,final String voice,final IDataRes res){
		Global.run(new Runnable() {
			
			@Override
			public void run() {
				try {
					Publish p=new Publish(uid+"");
					if (image != null && image.length() > 0) {
						try {
							// The upload reply is not read; a failure only shows a message, and
							// the comment is still published.
							p.uploadCommentFile(image, 1, 0, null);
						} catch (Exception e) {
							Global.msg("图像上传失败!");
						}
					}
					if (voice != null && voice.length() > 0) {
						try {					
							p.uploadCommentFile(voice, 0, 1, null);
						} catch (Exception e) {
							Global.msg("声音上传失败!");
						}
					}
					// Parsed with Ques as the model class, but only data, msg and status reach the
					// callback.
					final ParseJson<Ques> r=new ParseJson<Ques>(Ques.class);
					r.GetData(p.publishComment(uid, answer_id, comment_content));
					Global.runOnUi(new Runnable() {
						
						@Override
						public void run() {
							res.run(r.data, r.msg, r.status);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the callback receives an empty string rather than null as data,
					// with status -1.
					Global.runOnUi(new Runnable() {
						
						@Override
						public void run() {
							res.run("", "网络异常!", -1);
						}
					});
				}
			}
		});
	}
	
	public static void del(long uid, long comment_id, IDataRes res){
		Async.getData(res, HttpUtils.del_comment,Global.pair("uid", uid+""),
				Global.pair("comment_id", comment_id+""));
	}
}
