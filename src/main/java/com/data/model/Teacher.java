/*
 * Describes a teacher on top of BaseUser, with static label tables and a tutor_info list whose
 * element class is declared through @ArrayType for the parser. getList requests the teacher list
 * only after Tutor's subject map has entries, fetching it through Tutor.getAll when it is empty.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Teacher extends BaseUser
{
    static public String[] id_sort_str = new String[]{ "专业教师", "大学生" };
    public String tid = "0";
    public int id_sort = 0;
    public int is_verify;
    public int is_member;
    public int class_count;
    public double rank;
    public double my_distance;
    public double gps_x;
    public double gps_y;
    public double price;
    static public String[] mode = new String[]{ "网络", "上门" };
    static public String[] degreeStr = new String[]{ "专科在读", "专科", "本科在读", "本科", "硕士在读", "硕士", "博士在读", "博士" };
    @ArrayType(TutorInfo.class)
    public ArrayList<TutorInfo> tutor_info = new ArrayList<TutorInfo>();

    // Loads the subject table first when it is still empty, then requests the teacher list.
    static public void getList(final String my_x, final String my_y, final String grade_id, final String subject_id, 
    		final int price1, final int price2, final int age1, final int age2,
            final int teach_mode, final int teach_type, final int province_id, final int city_id, final int sort, 
            final int pos,  final int count, final IDataListRes<Teacher> res)
    {
    	// The callback ignores its data, msg and status and always issues the teacher_list
    	// request, so the list is requested whatever the subject load reported; String arguments
    	// are joined with "", so a null grade_id is sent as the text "null".
    	IDataModRes<Tutor.TypeSubject> subRes = new IDataModRes<Tutor.TypeSubject>(){
			@Override
			public void run(Tutor.TypeSubject data, String msg,
					int status) {
				Async.getData(res, HttpUtils.teacher_list, Teacher.class, 
                Sys.pair("grade_id", grade_id + "") , Sys.pair("subject_id", subject_id + "") , 
                Sys.pair("price1", price1 + "") , Sys.pair("price2", price2 + "") ,
                Sys.pair("my_x", my_x + "") , Sys.pair("my_y", my_y + "") 
                		, Sys.pair("age2", age2 + "") , Sys.pair("age1", age1 + "")
                		,Sys.pair("teach_mode", teach_mode + ""), Sys.pair("teach_type", teach_type + "")
                        ,Sys.pair("pos", pos + "") , Sys.pair("province_id", province_id + "") 
                        , Sys.pair("city_id", city_id + "") , Sys.pair("sort", sort + "") 
                        , Sys.pair("count", count + "") );
			}
		};
		
		// An empty mapSubject routes through Tutor.getAll with subRes as its callback; otherwise
		// subRes runs at once with null data and status 1.
		if(Tutor.mapSubject.size() < 1)
		{
			Tutor.getAll(subRes);
		}
		else
			subRes.run(null, null, 1);
    }
}
