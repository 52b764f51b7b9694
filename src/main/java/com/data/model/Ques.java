/*
 * Holds one question as public fields filled from server replies, including an attachment list
 * whose element class is given to the parser through @ArrayType, and offers static helpers that
 * send requests about questions and topics. Most helpers hand an endpoint constant, the result
 * class and name/value pairs to Async.getData, which reports back through the supplied callback.
 * add instead works inside a Runnable given to Global.run2: it does an optional voice upload, then
 * an optional image upload, then publishes. Each failure message or parsed result goes to the
 * callback through Global.runOnUi.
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

public class Ques
{
	/**
	 * Pairs a question with one answer; getQuesAndAnsw names it as the class its reply is parsed
	 * into.
	 */
	static public class QuesAnsw
    {
        public Ques ques;
        
		public Answ answ;
    }
		
    static public String[] quesTypeStr = new String[]{ "0" ,"1" ,"2" };
    
    public long question_id;
    public long update_time;
    public String question_content = "";
    public String question_detail = "";
    public long add_time;
    public long answer_count;
    public long answer_users;
    public long best_answer;
    public long my_answ_id;
    public long comment_count;
    public long published_uid;
    public String user_name = "";
    public String avatar_file = "";
    public String verified = "";
    public String integral = "1";
    public int donation = 0;
    public long birthday;
    public int grade_id;
    public int subject_id;
    public int sex;
    public int is_follow;
    public int is_fan;
    public int has_attach;
    public int group_id;
    
    /**
     * The annotation names Attach as the element class, which the generic ArrayList type alone
     * does not carry at run time because of type erasure.
     */
    @ArrayType(Attach.class)
    public ArrayList<Attach> attach = new ArrayList<Attach>();
    
    /**
     * Scans attach in order and returns the first entry marked as audio (is_audio above zero)
     * whose file_url is non-empty, prefixed with HttpUtils.imageUrl; with no such entry, including
     * an empty list, it returns an empty string.
     */
    public String getAudio()
    {
        for(Attach a : this.attach)
            if(a.is_audio > 0 && a.file_url.length() > 0)
                return HttpUtils.imageUrl + a.file_url;
        return "";
    }
    
    /**
     * Same scan as getAudio but keyed on is_image, so a list holding both an image and an audio
     * file yields each from its own method.
     */
    public String getImage()
    {
        for(Attach a : this.attach)
            if(a.is_image > 0 && a.file_url.length() > 0)
                return HttpUtils.imageUrl + a.file_url;
        return "";
    }

    /**
     * list_type 0 sends order "1" and any other list_type sends order "0", so list_type 2 goes out
     * as order "0"; all numbers are sent as decimal text.
     */
    static public void getQuestion(int grade_id, int subject_id, int list_type, int list_count, long question_id, IDataListRes<Ques> res)
    {
        String order = "0";
        if(list_type == 0)
            order = "1";
        Async.getData(res, HttpUtils.question_list, Ques.class,
                     Global.pair("grade_id", "" + grade_id ) , 
                     Global.pair("subject_id", "" + subject_id ) , 
                     Global.pair("order", order), 
                     Global.pair("list_type", "" + list_type ) , 
                     Global.pair("list_count", "" + list_count ), 
                     Global.pair("question_id", "" + question_id) );
    }
    
    /**
     * Same request and list_type-to-order mapping as getQuestion, plus ques_type sent unchanged
     * under the key no_answer.
     */
    static public void getTypeQues(String ques_type, int grade_id, int subject_id, int list_type, int list_count, long question_id, IDataListRes<Ques> res)
    {
        String order = "0";
        if(list_type == 0)
            order = "1";
        Async.getData(res, HttpUtils.question_list, Ques.class, 
                Global.pair("grade_id", "" + grade_id ) , Global.pair("subject_id", "" + subject_id ) , 
                Global.pair("order", order), 
                Global.pair("no_answer", ques_type ),
                Global.pair("list_type", "" + list_type ) , 
                Global.pair("list_count", "" + list_count ), 
                Global.pair("question_id", "" + question_id) );
    }
    
    static public void getById(long question_id, IDataModRes<Ques> res)
    {
        Async.getData(res, HttpUtils.question_info, Ques.class, 
                Global.pair("question_id", "" + question_id) );
    }
    
    /**
     * Sends both strings as given; the key here is ques_id rather than the question_id used by the
     * other calls.
     */
    static public void donation(String ques_id, String integral, IDataRes res)
    {
        Async.getData(res, HttpUtils.question_donation, 
                Global.pair("ques_id", "" + ques_id),
                Global.pair("integral", "" + integral) );
    }
    
    /**
     * Queries topic_list by group_id with the same order derivation as getQuestion: list_type 0
     * gives order "1", else "0".
     */
    static public void getTopic(int group_id, int list_type, int list_count, long question_id, IDataListRes<Ques> res)
    {
        String order = "0";
        if(list_type == 0)
            order = "1";
        Async.getData(res, HttpUtils.topic_list, Ques.class, 
                Global.pair("group_id", "" + group_id ) , 
                Global.pair("list_type", "" + list_type ) , 
                Global.pair("order", order), 
                Global.pair("list_count", "" + list_count ), 
                Global.pair("question_id", "" + question_id) ); 
    }
    
    /**
     * Unlike getQuestion, this adds uid and sends no order parameter at all.
     */
    static public void getUserQuestion(String uid, int grade_id, int subject_id, int list_type, int list_count, long question_id, IDataListRes<Ques> res)
    {
        Async.getData(res, HttpUtils.question_list, Ques.class, 
                Global.pair("grade_id", "" + grade_id ) , Global.pair("uid", "" + uid ) , 
                Global.pair("subject_id", "" + subject_id ), 
                Global.pair("list_type", "" + list_type ) , Global.pair("list_count", "" + list_count ), 
                Global.pair("question_id", "" + question_id) );
    }
    
    static public void inviteUser(String uid, String question_id, IDataRes res)
    {
        Async.getData(res, HttpUtils.question_invite_user, 
                Global.pair("question_id", "" + question_id),
                Global.pair("uid", "" + uid));
    }
    
    /**
     * Parses the reply as one QuesAnsw, the pair holder above; the pairs here come from Sys.pair
     * instead of Global.pair.
     */
    static public void getQuesAndAnsw(String quesId, String answId, IDataModRes<QuesAnsw> res)
    {
        Async.getData(res, HttpUtils.get_ques_answ, QuesAnsw.class, Sys.pair("ques_id", quesId), Sys.pair("answ_id", answId));
    }
    
    /**
     * uid must be non-null because toString is called on it while building the pairs; hide_secret
     * is always sent as "1" and no order parameter is sent.
     */
    static public void getUserTopic(Object uid, int group_id, int list_type, int list_count
		    , long question_id, IDataListRes<Ques> res)
	{
		Async.getData(res, HttpUtils.topic_list, Ques.class, 
		        Global.pair("hide_secret", "1"),
		        Global.pair("group_id", "" + group_id ) , Global.pair("uid", uid.toString() ) , 
		            
		        Global.pair("list_type", "" + list_type ) , 
		        Global.pair("list_count", "" + list_count ), 
		        Global.pair("question_id", "" + question_id) ); 
	}
    
    /**
     * Selects questions by answer_uid and pages with list_pos instead of list_type and
     * question_id.
     */
    static public void getAnswerQuestion(long answer_uid, int grade_id, int subject_id, int list_pos, int list_count, IDataListRes<Ques> res)
    {
         Async.getData(res, HttpUtils.question_list, Ques.class, 
             Global.pair("grade_id", "" + grade_id ) , 
             Global.pair("subject_id", "" + subject_id ), 
             Global.pair("answer_uid", "" + answer_uid), 
             Global.pair("list_pos", "" + list_pos ) , 
             Global.pair("list_count", "" + list_count ) );
    }
    
    /**
     * Topic counterpart of getAnswerQuestion, but it keeps list_type and question_id and sends no
     * order.
     */
    static public void getAnswerTopic(long answer_uid, int group_id, int list_type, int list_count, long question_id, IDataListRes<Ques> res)
    {
        Async.getData(res, HttpUtils.topic_list, Ques.class, 
                Global.pair("group_id", "" + group_id ) , Global.pair("answer_uid", "" + answer_uid) , 
                Global.pair("list_type", "" + list_type ) , Global.pair("list_count", "" + list_count ), 
                Global.pair("question_id", "" + question_id) ); 
    }
    
    // Uploads the optional voice and image files, then publishes the question; results are delivered on the UI thread.
    static public void add(final Object uid, final String content, final String detail, final String grade_id, final String subject_id, final String integral, 
                            final String voice, final String image, final IDataRes res)
    {
        // The parameters are final so the anonymous Runnables below can capture them.
        Global.run2(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    // One Publish instance, built from uid's string form, serves both uploads and
                    // the publish call; a null uid becomes the text "null" through string
                    // concatenation.
                    Publish p = new Publish("" + uid);
                    // A null or empty voice path skips this upload; the flags passed are 0, 1 here
                    // and 1, 0 for the image below.
                    if(voice != null && voice.length() > 0)
                    {
                        try
                        {
                            // The JsonRes object is discarded and is built only for what its
                            // constructor does with the upload reply; any exception from the
                            // upload or from it lands in the catch below.
                            new JsonRes(p.uploadQuestionFile(voice, 0, 1, null));
                        }
                        catch(Exception e)
                        {
                            Global.runOnUi(new Runnable(){
                                
                                @Override
                                public void run()
                                {
                                    res.run("", "声音上传失败!", -1);
                                }
                                
                            });
                            
                            // Returning here ends the background work, so after a voice failure
                            // both the image upload and the publish call are skipped.
                            return;
                        }
                    }
                    
                    if(image != null && image.length() > 0)
                    {
                        try
                        {
                            new JsonRes(p.uploadQuestionFile(image, 1, 0, null));
                        }
                        catch(Exception e)
                        {
                            Global.runOnUi(new Runnable(){
                                
                                @Override
                                public void run()
                                {
                                    res.run("", "图像上传失败!", -1);
                                }
                                
                            });
                            
                            // Same early exit: an image failure prevents publishing even when the
                            // voice upload succeeded.
                            return;
                        }
                    }
                    
                    // Reached only when each requested upload finished without throwing.
                    final String reply = p.publishQuestion(content, detail, grade_id, subject_id, integral);
                    
                    final ParseJson<Ques> par = new ParseJson<Ques>(Ques.class);
                    // GetData fills par's data, msg and status from the reply, and the UI Runnable
                    // reads those filled values through the final par.
                    par.GetData(reply);
                    
                    Global.runOnUi(new Runnable(){

                        @Override
                        public void run()
                        {
                            res.run(par.data, par.msg, par.status);
                        }
                        
                    });
                    
                }
                catch (Exception e)
                {
                    // Catches exceptions from creating Publish, publishing or parsing, and reports
                    // a network-error message with status -1; upload exceptions never reach here
                    // because their own catches return first.
                    Global.runOnUi(new Runnable(){
                        
                        @Override
                        public void run()
                        {
                            res.run("", "网络异常!", -1);
                        }
                        
                    });
                }
            }});
    }
    
    static public void del(long uid, long question_id, IDataRes res)
    {
        Async.getData(res, HttpUtils.del_question, Global.pair("uid", "" + uid), 
                Global.pair("question_id", "" + question_id) );
    }
}
