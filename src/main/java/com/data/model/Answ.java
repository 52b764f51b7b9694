/*
 * Holds one answer to a question as read from the server, with its attachments, author fields and
 * vote counts, plus static helpers that send answer requests. Most helpers turn their arguments
 * into string form pairs and pass them with an HttpUtils endpoint to Async.getData, which delivers
 * the result to the callback on the UI thread. add() works differently: on a background thread it
 * uploads an optional voice file and an optional image through a Publish object, then publishes
 * the text and hands the parsed answer to the callback through Global.runOnUi.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.JsonRes;
import com.df.global.ParseJson;
import com.df.global.Sys;
import com.alrebex.http.Publish;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Answ {
	public String answer_content="";
	public long add_time;
	public long against_count;
	public long agree_count;
	public long answer_id;
	@ArrayType(Attach.class)
	public ArrayList<Attach> attach=new ArrayList<Attach>();
	public int sex;
	public String user_name="";
	public String avatar_file="";
	public String verified="";
	public long birthday;
	public long comment_count;
	public long uid;
	public long question_id;
	public int is_thank=0;
	
	/**
	 * Returns the full URL of the first attachment flagged as audio that has a non-empty path,
	 * prefixed with HttpUtils.imageUrl, or an empty string when there is none.
	 */
	public String getAudio(){
		for(Attach a:attach){
			if(a.is_audio>0&&a.file_url.length()>0){
				return HttpUtils.imageUrl+a.file_url;
			}
		}
		return "";
	}
	
	/**
	 * Same scan as getAudio but for the image flag; when several images are attached, only the
	 * first is returned.
	 */
	public String getImage(){
		for(Attach a:attach){
			if(a.is_image>0&&a.file_url.length()>0){
				return HttpUtils.imageUrl+a.file_url;
			}
		}
		return "";
	}
	
	/**
	 * pos and count page through the list and are sent as list_pos and list_count; every value is
	 * sent as a string.
	 */
	public static void getQuestionAnswer(long question_id,int pos,int count,IDataListRes<Answ> res){
		Async.getData(res, HttpUtils.answer_list, Answ.class, Global.pair("list_count", count+""),Global.pair("list_pos", pos+""),Global.pair("question_id", question_id+""));
	}
	
	public static void getById(long answer_id,IDataModRes<Answ> res){
		Async.getData(res, HttpUtils.answer_info, Answ.class, Global.pair("answer_id", answer_id+""));
	}
	
	/**
	 * The answer and question ids are read from ans, so ans must be non-null; the pairs here are
	 * built with Sys.pair rather than Global.pair.
	 */
	public static void thinksAnsw(long target_uid,Answ ans,String user_goods,String content,IDataRes res){
		Async.getData(res, HttpUtils.think_answer, Sys.pair("target_uid", target_uid+""),Sys.pair("answ_id", ans.answer_id+""),Sys.pair("ques_id", ans.question_id+""),Sys.pair("user_goods", user_goods+""),Sys.pair("content", content+""));
	}
	
	/**
	 * Uses the same endpoint as getQuestionAnswer, but filters by uid instead of question_id.
	 */
	public static void getUserAnswer(long uid,int pos,int count,IDataListRes<Answ> res){
		Async.getData(res, HttpUtils.answer_list, Answ.class, Global.pair("list_count", count+""),Global.pair("list_pos", pos+""),Global.pair("uid", uid+""));
	}
	/**
	 * The content is sent under the key answer_centent, spelled as it stands.
	 */
	public static void edit(long uid, long answer_id, String answer_centent, long question_id, IDataRes res){
		Async.getData(res, HttpUtils.edit_answer, Global.pair("uid", uid+""), 
				Global.pair("answer_id", answer_id+""), 
				Global.pair("answer_centent", answer_centent+""), 
				Global.pair("question_id", question_id+""));
		
	}
	
	public static void del(long uid, long answer_id, IDataRes res){
		Async.getData(res, HttpUtils.del_answer, Global.pair("uid", uid+""), 
				Global.pair("answer_id", answer_id+""));
	}
	
	/**
	 * The flag is sent as 1 or 0 in is_shared, and both ids are sent in their string form.
	 */
	public static void setBest(Object uid,Object answer_id,boolean is_shared,IDataRes res){
		int shared=0;
		if(is_shared){
			shared=1;
		}
		Async.getData(res, HttpUtils.set_best_answer, Global.pair("uid", uid+""), 
				Global.pair("is_shared", shared+""), 
				Global.pair("answer_id", answer_id+""));
	}
	
	public static void add(final Object uid,final Object question_id,final String content, final String voice,final String image,
			final IDataModRes<Answ> res){
			
		// Runs on Global.run2, while the other helpers reach the network through Async.getData.
		Global.run2(new Runnable() {
			
			@Override
			public void run() {
				try {
					Publish p=new Publish(uid+"");
					if (voice != null && voice.length() > 0) {
						// A failed upload only shows a message; the answer is still published
						// without that file.
						try{
							// The upload reply is passed to JsonRes but the result is not kept;
							// any exception from the upload or from JsonRes leads to the message
							// below.
							new JsonRes(p.uploadAnswerFile(voice, 0, 1, null));
						}catch(Exception e){
							Global.msg("声音上传失败!");
						}
						
					}
					if (image != null && image.length() > 0) {
						try {
							new JsonRes(p.uploadAnswerFile(image, 1, 0, null));
						} catch (Exception e) {
							Global.msg("图像上传失败!");
						}
						
					}
		
					// GetDataMod fills dataMod, msg and status here, and the UI-thread callback
					// reads them afterwards.
					final ParseJson<Answ> r = new ParseJson<Answ>(Answ.class);
					r.GetDataMod(p.publishAnswer(question_id+"", content));
					Global.runOnUi(new Runnable() {
						
						@Override
						public void run() {
							res.run(r.dataMod, r.msg, r.status);
						}
					});
				} catch (Exception e) {
					// Any exception from creating Publish or from publishing reports null data
					// with status -1.
					Global.runOnUi(new Runnable() {
						
						@Override
						public void run() {
							res.run(null, "网络异常!", -1);
						}
					});
							
				}
			}
		});
	}

	
}
