/*
 * Holds a textbook type keyed by tid, plus a static list mapType. initType fills mapType once with
 * a leading tid "0" entry, and getById searches it. GradeType groups parsed type and grade lists.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.ShowContent;

import java.util.ArrayList;

public class CourseType {
	
	public static class GradeType{
		@ArrayType(CourseType.class)
		public ArrayList<CourseType> type=new ArrayList<CourseType>();
		@ArrayType(Grade.class)
		public ArrayList<Grade> grade=new ArrayList<Grade>();
	}
	public static ArrayList<CourseType> mapType=new ArrayList<CourseType>();
	public static void initType(ArrayList<CourseType> list){
		// Refills only while mapType holds one entry or fewer, so once a non-empty list has been
		// added, later calls change nothing; an empty list leaves only the leading entry, and the
		// next call rebuilds.
		if(mapType.size()<=1){
			mapType.clear();
			CourseType type=new CourseType();
			type.tid="0";
			type.type_name="全部教材";
			mapType.add(0,type);
			mapType.addAll(list);
		}
	}
	public static CourseType getById(String tid){
		for(CourseType c:mapType){
			// Calls equals on each stored tid with the argument, so a null tid matches nothing;
			// returns null when no entry matches.
			if(c.tid.equals(tid)){
				return c;
			}
		}
		return null;
	}
	
    public String tid = "0";
    @ShowContent
    public String type_name="";
}
