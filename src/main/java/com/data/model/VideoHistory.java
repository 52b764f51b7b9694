/*
 * Extends CourseVideo with viewing-record fields and two server calls. getAllList pages records by
 * pos and count into a typed list callback, and delHis removes one record by its rid.
 */
package com.data.model;

import com.df.global.Sys;
import com.alrebex.util.HttpUtils;

public class VideoHistory extends CourseVideo {
	/**
	 * rid and user_id default to "0" rather than null.
	 */
	public String rid = "0";
	public String user_id = "0";
	public int view_pos;
	public int is_finish;
	public long last_time = 0;
	public long add_time;

	public static void getAllList(int pos, int count,
			final IDataListRes<VideoHistory> res) {
		Async.getData(res, HttpUtils.course_record_list, VideoHistory.class,
				Sys.pair("pos", pos + ""), Sys.pair("count", count + ""));
	}

	public static void delHis(String rid, final IDataRes res) {
		Async.getData(res, HttpUtils.course_del_record, Sys.pair("rid", rid + ""));
	}
}
