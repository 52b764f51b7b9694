/*
 * Requests a recommendation of a given type and binds it to an ImageView: the image is loaded from
 * the returned path and a tap opens the topic answer screen for the returned tid.
 */
package com.data.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.df.global.Sys;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.util.HttpUtils;

public class Recom
{

    public String tid = "";
    public String img = "";

    static public void get(final Context cont, final ImageView iv, int type)
    {
        Async.getData(new IDataModRes<Recom>() {

            @Override
            public void run(final Recom data, String msg, int status)
            {
                // A negative status leaves the view untouched; otherwise the click handler is
                // attached even when img is empty and no image is loaded.
                if(status >= 0)
                {
                    if(data.img.length() > 0)
                        Ele.setImage(HttpUtils.groupFile + data.img, iv, cont, false);
                    
                    iv.setOnClickListener(new Sys.OnClickListener()
                    {
                        @Override
                        public void run(View vi) throws Exception
                        {
                            ActivityTopicAnswer.create(cont, null, data.tid);
                        }
                    });
                    
                }
            } 
            
        }, HttpUtils.course_recomme, Recom.class, Sys.pair("type", type + ""));
    }
}
