/*
 * Comment record extending BaseComment, with static helpers that list and add comments through the
 * same teacher comment endpoints TeacherComment uses, without its is_video parameter.
 */
package com.data.model;

import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

public class ShareComment extends BaseComment
{
    public String cid = "0";
    public String view_id = "0";
    public String student_id = "0";


    static public void getList(String tid,  int pos, int count, IDataListRes<ShareComment> res)
    {
        Async.getData(res, HttpUtils.teacher_comment, ShareComment.class, 
                Sys.pair("pos", pos + ""),  Sys.pair("tid", tid + ""),
                Sys.pair("count", count + "") );
    }
    
    /**
     * rank is sent as float text, so 4.5f goes out as "4.5".
     */
    static public void add(String tid, float rank, String comment, IDataRes res)
    {
        Async.getData(res, HttpUtils.add_teacher_comment, Sys.pair("rank", rank + ""),
                Sys.pair("tid", tid + ""), 
                Sys.pair("comment", comment + "") );
    }
}
