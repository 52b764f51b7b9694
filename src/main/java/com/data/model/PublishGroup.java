/*
 * Publishes group topics, answers and comments over HTTP, carrying uploaded attachments from one
 * call to the next. Each uploadFile appends the server's returned data to fileList, and the next
 * publish call sends that list as has_attach and then empties it. Uploads therefore have to finish
 * before the post they belong to, and one instance serves one post at a time.
 */
package com.data.model;

import com.df.global.JsonRes;
import com.df.global.Var;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;

import org.apache.http.message.BasicNameValuePair;

public class PublishGroup {
	
	public static final String hostFile = HttpUtils.mainUrl+"file/api/upload_file/?";
	public static final String hostTopic = HttpUtils.mainUrl+"group/api/publish_topic/";
	public static final String hostAnswer = HttpUtils.mainUrl+"group/api/publish_answer/";
	public static final String hostComment = HttpUtils.mainUrl+"group/api/publish_comment/";
	
	String fileList = "";
	
	public JsonRes uploadFile(String file, int file_type, Http.Progress prog) throws Exception
	{
		// file_type and the current uid go in the upload URL's query string; an exception from the
		// request or parsing leaves fileList unchanged.
		JsonRes j = new JsonRes(Http.postFile(hostFile+"file_type="+file_type+"&uid="+Var.user.uid, file, prog));

		// Example: after uploads returning 7 and then 9, fileList is 7,9.
		if(fileList.length()>0){
			fileList += ",";
		}
		
		fileList += j.data;
		
		return j;
	}
	
	public JsonRes publishTopic(String title, String content, String group_id) throws Exception
	{
		// content is sent twice, under question_content and under content.
		JsonRes j = new JsonRes(Http.post(hostTopic, 
				new BasicNameValuePair("question_content", content),
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("content", content),
				new BasicNameValuePair("group_id", group_id),
				new BasicNameValuePair("has_attach", fileList))
				);
		
		// Clearing the list after the request keeps these attachments from riding along with the
		// next post.
		fileList="";
		
		return j;
	}
	
	public JsonRes publishAnswer(String topic_id, String answer_content) throws Exception
	{
		JsonRes j = new JsonRes(Http.post(hostAnswer, 
				new BasicNameValuePair("topic_id", topic_id),
				new BasicNameValuePair("answer_content", answer_content),
				new BasicNameValuePair("has_attach", fileList) )
				);
		
		fileList="";
		
		return j;
	}
	
	public JsonRes publishComment(String answer_id, String content) throws Exception
	{
		JsonRes j = new JsonRes(Http.post(hostComment, 
				new BasicNameValuePair("answer_id", answer_id),
				new BasicNameValuePair("message", content),
				new BasicNameValuePair("has_attach", fileList) ));
		
		fileList="";
		
		return j;
	}
}
