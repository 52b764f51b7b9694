/*
 * Describes one attachment and picks URLs out of attachment lists. Each getter returns
 * HttpUtils.groupFile plus the location of the first entry of the wanted type that has a non-empty
 * location. It returns "" when no entry matches or the list is empty, and a null list throws.
 */
package com.data.model;

import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class WebFile {
	public String fid = "";
	public String add_time = "";
	/**
	 * Codes compared against file_type. 0 is used for any other kind of file.
	 */
	public static class Type{
		public static final int unknow = 0;
	    public static final int image = 1;
	    public static final int audio = 2;
	};
	public int file_type;
	public String file_location = "";
	public static String getAudio(ArrayList<WebFile> has_attach){
		for(WebFile t:has_attach){
			if ((t.file_type ==  Type.audio) && (t.file_location.length() > 0)) {
        		return HttpUtils.groupFile + t.file_location;
        	}
		}
		return "";
	}
	public static final String imgTempPre = "170x110_";
	/**
	 * Inserts imgTempPre after the last '/': "a/b/c.jpg" becomes "a/b/170x110_c.jpg". With no
	 * slash the prefix goes in front, so "c.jpg" becomes "170x110_c.jpg".
	 */
	public static String addimgPre(String url){
		for(int i=url.length()-1;i>=0;i--){
			if(url.charAt(i) =='/'){
				return url.substring(0,i+1)+imgTempPre+url.substring(i+1,url.length());
			}
		}
		return imgTempPre + url;
	}
	/**
	 * Same search as getImage, but the location first goes through addimgPre.
	 */
	public static String getImageTemp(ArrayList<WebFile> has_attach){
		for(WebFile t:has_attach){
			if ((t.file_type ==  Type.image) && (t.file_location.length() > 0)) {
        		return HttpUtils.groupFile + addimgPre(t.file_location);
        	}
		}
		return "";
	}
	public static String getImage(ArrayList<WebFile> has_attach){
		for(WebFile t:has_attach){
			if ((t.file_type ==  Type.image) && (t.file_location.length() > 0)) {
        		return HttpUtils.groupFile + (t.file_location);
        	}
		}
		return "";
	}
}
