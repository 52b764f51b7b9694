/*
 * Keeps one shared settings object, ins, which read fills from and write saves to the file
 * local_info through Sys helpers.
 */
package com.data.model;

import com.df.global.Sys;

public class LocalInfo {
	public int	verCode;
	public int	province_id;
	public int	city_id;
	public int  tutorGradeIndex = -1;
	public int  tutorSubjectIndex = 0;
	public int  tutorTypeIndex = 0;
	public int  teachSort = 0;
	
	static public LocalInfo ins = new LocalInfo();
	public static String file = "local_info";
	
	public static void read()
	{
		Sys.fileToObj(file, ins);
	}
	
	public static void write()
	{
		Sys.objToFile(ins, file);
	}
	
}
