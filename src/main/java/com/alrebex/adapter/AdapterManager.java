/*
 * Static helpers shared by list adapters: local directories for cached images, an age and sex
 * badge, post text turned into HTML for a TextView, and the first image or audio attachment URL.
 * The paths are built once, at class load, from Global.getDataDir(). MessageAdapter uses
 * BASEDIR_AVA for its avatar file cache.
 */
package com.alrebex.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.Attach;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.tellarix.xueba.R;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class AdapterManager {

	public final static String BASEDIR_QUES = Global.getDataDir() + "question_images/";
	public final static String BASEDIR_CIRCLE = Global.getDataDir() + "circle_images/";
	public final static String BASEDIR_ANSWER = Global.getDataDir() + "answer_images/";
	
	public final static String BASEDIR_AVA = Global.getDataDir() + "avatar_images/";
	public final static String BASEDIR_COMMENT = Global.getDataDir() + "comment_images/";
	
	static String endTag = "[/attach]";
	/**
	 * Length of the closing tag; replaceString adds it to the tag's index so the tag itself is
	 * deleted too.
	 */
	static final int length = endTag.length();
	
	/**
	 * A sex of 1 selects the male background, icon and default avatar; any other value, 0
	 * included, selects the female set. A teacher status then replaces only the text, so the
	 * colours stay. The avatar view may be null.
	 */
	public static void setAge(String staus, int age,int sex, TextView sexText,ImageView ava){
		if(sex==1){
			sexText.setBackgroundResource(R.drawable.male_back);
			sexText.setText(age+" ");
            sexText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_sex_boy,0);
            if(ava != null){
            	ava.setImageResource(R.drawable.user_default_male);
            }
		}else{
			sexText.setBackgroundResource(R.drawable.female_back);
			sexText.setText(age+" ");
            sexText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_sex_girl,0);
            if(ava!=null){
            	ava.setImageResource(R.drawable.female);
            }
		}
        
    	if(UserInfo.isTeacher(staus)){
    		sexText.setText(UserInfo.teacherInfo(staus));
    	}
	}
	
	/**
	 * Strips one attach block per call and recurses until no "[attach]" is left, so
	 * "a[attach]x[/attach]b" becomes "ab". The closing tag is looked for after the opening one; an
	 * opening tag with no closing tag after it is removed alone, so "a[attach]x" becomes "ax".
	 */
	public static String replaceString(String oldString){
		
		StringBuffer sb = new StringBuffer(oldString);
		// Only an opening tag starts a removal, so a closing tag with no opening tag before it
		// stays in the text.
		int start = sb.indexOf("[attach]");
		if(start != -1){
			int end = sb.indexOf("[/attach]", start);
			sb.delete(start,end != -1 ? end+length : start+"[attach]".length());
			return replaceString(sb.toString());
		}else{
			return sb.toString();
		} 
	}
	
	/**
	 * Null or empty text hides the view. Newlines become <br> because Html.fromHtml treats raw
	 * newlines as whitespace.
	 */
	public static void setTextViewContent(String oldText,TextView textView){

        if (oldText!=null && oldText.length()>0)
        {
            textView.setVisibility(View.VISIBLE);
            String text = replaceString(oldText);
            text = text.replace("\n","<br>");
            textView.setText(Html.fromHtml(text));
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Returns HttpUtils.imageUrl plus file_url of the first attachment flagged as an image, or
	 * null for an empty list or no image.
	 */
	public static String getImageUrl(ArrayList<Attach> attachs){
		
		String urlString = null;
         for(int i=0;i<attachs.size();i++)
         {
        	 Attach abs =  attachs.get(i);
        	 if(abs.is_image==1){
        		 urlString = HttpUtils.imageUrl+ abs.file_url;
        		 break;
        	 }
         }
         return urlString;
	}
	
	/**
	 * Same scan as getImageUrl, but on is_audio and with the same HttpUtils.imageUrl prefix.
	 */
	public static String getAudioUrl(ArrayList<Attach> attachs){
		
		String urlString = null;
         for(int i=0;i<attachs.size();i++)
         {
        	 Attach abs =  attachs.get(i);
        	 if(abs.is_audio==1){
        		 urlString = HttpUtils.imageUrl+ abs.file_url;
        		 break;
        	 }
         }
         return urlString;
	}
	
	
}
