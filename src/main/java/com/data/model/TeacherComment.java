/*
 * Comment record tied to a teacher, with static helpers that list and add comments for a teacher
 * id, each request carrying an is_video flag.
 */
package com.data.model;

import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

public class TeacherComment extends BaseComment
{
    public String cid = "0";
    public String teacher_id = "0";
    
    /**
     * Replies are parsed as BaseComment, not TeacherComment, so listed items carry no cid or
     * teacher_id fields.
     */
    static public void getList(String tid, int isVideo, int pos, int count, IDataListRes<BaseComment> res)
    {
         Async.getData(res, HttpUtils.teacher_comment, BaseComment.class, 
             Sys.pair("pos", pos + ""),  Sys.pair("tid", tid + ""), Sys.pair("is_video", isVideo + ""), 
             Sys.pair("count", count + "") );
    }
    
    static public void add(String tid, int isVideo, float rank, String comment, IDataRes res)
    {
        Async.getData(res, HttpUtils.add_teacher_comment, Sys.pair("rank", rank + ""),
                      Sys.pair("tid", tid + ""), Sys.pair("is_video", isVideo + ""), 
                      Sys.pair("comment", comment + "") );
    }
}
