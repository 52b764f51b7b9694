package com.alrebex.http;

import android.util.Log;

import com.alrebex.util.HttpUtils;

import java.security.SecureRandom;

import org.apache.http.message.BasicNameValuePair;

public class Publish {
	/**
	 * A single shared generator is used by every instance to build the access keys.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	String attach_access_key = "";
	String uid = "";
	public static final String hostUrl = HttpUtils.mainUrl;
	public static final String hostFile = hostUrl+"file/api/upload/?";
	public static final String hostQuestion = hostUrl + "publish/api/pub_question/";
	public static final String hostAnswer = hostUrl + "publish/api/pub_answer/";
	public Publish(String uid) {
		this.uid = uid;
		init_attach_access_key();
	}
	boolean hasFile = false;
	/**
	 * The key is the uid followed by 10 random bytes as 20 hex digits. For uid "1" that gives 21
	 * characters. hasFile is reset so that a new post does not claim files that were not uploaded
	 * with this key.
	 */
	void init_attach_access_key(){
		hasFile = false;
		byte[] bytes = new byte[10];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(uid);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		attach_access_key = sb.toString();
	}
	/**
	 * 
	 * @param fileUrl
	 * @param item_type questions:提问文件 answer:回答，comment:评论
	 * @param isImg
	 * @param isAudio
	 * @param prog
	 * @return
	 */
	String uploadFile(String fileUrl,String item_type,int isImg,int isAudio,Http.Progress prog) throws Exception{
		String res =  Http.postFile(hostFile+
				"item_type="+item_type+"&uid="+uid+
				"&is_audio="+isAudio+"&is_image="+isImg+
				"&attach_access_key="+attach_access_key, fileUrl, prog);
		// This is set only after postFile returns. postFile throws on a non-200 reply, so a failed
		// upload leaves the flag unchanged.
		hasFile = true;
		return res;
	}
	/**
	 * 提问时上传图片或音频
	 * @param fileUrl 路径
	 * @param isImg 1为图片
	 * @param isAudio 1为音频
	 * @param prog 进度条
	 * @return
	 * @throws Exception
	 */
	public String uploadQuestionFile(String fileUrl,int isImg,int isAudio,Http.Progress prog) throws Exception{
		
		return uploadFile(fileUrl, "questions",  isImg,  isAudio, prog);
	}
	/**
	 * 新增回答时上传图片或音频
	 * @param fileUrl 路径
	 * @param isImg 1为图片
	 * @param isAudio 1为音频
	 * @param prog 进度条
	 * @return
	 * @throws Exception
	 */
	public String uploadAnswerFile(String fileUrl,int isImg,int isAudio,Http.Progress prog) throws Exception{
		return uploadFile(fileUrl, "answer",  isImg,  isAudio, prog);
	}
	/**
	 * 评论时上传图片或音频
	 * @param fileUrl 路径
	 * @param isImg 1为图片
	 * @param isAudio 1为音频
	 * @param prog 进度条
	 * @return
	 * @throws Exception
	 */
	public String uploadCommentFile(String fileUrl,int isImg,int isAudio,Http.Progress prog) throws Exception{
		return uploadFile(fileUrl, "comment",  isImg,  isAudio, prog);
	}
	/**
	 * 
	 * @param question_id
	 * @param answer_content
	 * @return
	 * @throws Exception
	 */
	public String publishAnswer(String question_id,String answer_content) throws Exception{
		String res = Http.post(hostAnswer, 
				new BasicNameValuePair("question_id", question_id),
				new BasicNameValuePair("answer_content", answer_content),
				new BasicNameValuePair("attach_access_key",hasFile?attach_access_key:"0"),
				new BasicNameValuePair("uid", uid));
		// A fresh key after each publish keeps later uploads from being attached to the post just
		// made. The key is renewed only when the post succeeds, because an exception skips this
		// line.
		init_attach_access_key();
		return res;
	}
	/**
	 * 
	 * @param uid
	 * @param answer_id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public String publishComment(Object uid,Object answer_id,String content) throws Exception{
		String res = Http.post(HttpUtils.pub_comment, 
				new BasicNameValuePair("uid", ""+uid),
				new BasicNameValuePair("answer_id", ""+answer_id),
				new BasicNameValuePair("comment_content", content),
				new BasicNameValuePair("attach_access_key",hasFile?attach_access_key:"0"));
		init_attach_access_key();
		return res;
	}
	/**
	 * 
	 * @param question_content
	 * @param question_detail
	 * @param grade_id
	 * @param subject_id
	 * @param integral
	 * @return
	 * @throws Exception
	 */
	public String publishQuestion(String question_content,String question_detail,String grade_id,String subject_id,String integral) throws Exception{
		String res = Http.post(hostQuestion,
				new BasicNameValuePair("question_content", question_content),
				new BasicNameValuePair("question_detail", question_detail),
				new BasicNameValuePair("attach_access_key", hasFile?attach_access_key:"0"),
				new BasicNameValuePair("grade_id",grade_id), 
				new BasicNameValuePair("subject_id", subject_id),
				new BasicNameValuePair("integral", integral+""),
				new BasicNameValuePair("uid", uid));
		init_attach_access_key();
		return res;
	}
	public static void Test(){
		
		try {
			Publish p = new Publish("1");
			p.uploadQuestionFile("/sdcard/微软2003.gif", 1, 0, new Http.Progress() {
				
				@Override
				public void run() {
				}
			});
			String res = p.publishQuestion("测试问题1111", "测试问题1111", "1", "2", "0");
			Log.i("wwwwwwwwww",res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
