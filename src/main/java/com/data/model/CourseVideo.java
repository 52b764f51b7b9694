package com.data.model;

import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.df.global.Sys;
import com.df.global.Var;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseVideo {
	public static class State {
		/**
		 * 正在下载
		 */
		public static final int downing = 1;
		/**
		 * 暂停
		 */
		public static final int pause = 2;
		/**
		 * 等待
		 */
		public static final int wait = 0;
	}

	static TableInfo<CourseVideo> info = new TableInfo<CourseVideo>(
			CourseVideo.class);
	@DbPrimary
	public int vid = 0;
	public String iid = "0", grade_id = "0", subject_id = "0", type_id = "0",
			info_name = "", content = "", teacher_id = "0", img = "",
			video_id = "", view_count = "0", view_name = "", user_name = "",
			career = "";
	public int parent_id;
	public long fileSize = 0, tranSize = 0;
	public double rank;
	/**
	 * New records start paused, not waiting.
	 */
	public int state = State.pause, term;
	public long speed = 0;
	public int view_pos = 0;

	public String getImg() {
		// Stored img is a relative path; an empty one stays empty instead of becoming the bare
		// base URL.
		return img.length() > 0 ? HttpUtils.mainUrl + img : "";
	}

	/**
	 * Each call builds a new DbModel over the current Var.getDb().
	 */
	public synchronized static DbModel<CourseVideo> m() {
		return new DbModel<CourseVideo>(null, info, Var.getDb());
	}

	/**
	 * Pulls every item with parent_id 0 that has a child in temp out of temp, keeping their order,
	 * then puts each one back just before the first child whose parent_id equals its iid. An item
	 * with parent_id 0 and no child stays where it is.
	 */
	public static void sort(List<CourseVideo> temp) {
		List<CourseVideo> list = new ArrayList<CourseVideo>();
		Set<Integer> parents = new HashSet<Integer>();
		for (CourseVideo c : temp)
			parents.add(c.parent_id);
		// After a removal the next item moves into index i, so i is stepped back to avoid skipping
		// it. iid must parse as an int, or this throws NumberFormatException.
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).parent_id == 0 && parents.contains(Integer.parseInt(temp.get(i).iid))) {
				list.add(temp.get(i));
				temp.remove(i);
				i--;
			}
		}
		// With no top-level items that have children, temp is left unchanged.
		if (list.size() < 1) {
			return;
		}
		// Only the head of list is matched at each step, so the top-level items are placed in
		// their original order. For example, roots A(iid 3) and B(iid 7) over children 3,3,7 give
		// A,3,3,B,7.
		for (int i = 0; i < temp.size(); i++) {
			// iid must parse as an int, or this throws NumberFormatException.
			if (temp.get(i).parent_id == Integer.parseInt(list.get(0).iid)) {
				temp.add(i, list.get(0));
				list.remove(0);
				if (list.size() < 1) {
					return;
				}
			}
		}
	}

	public static void getVideoList(String tid, int pos, int count,
			IDataListRes<CourseVideo> res) {
		// This overload sends only_video "2"; the chapter queries send "1" or omit it.
		Async.getData(res, HttpUtils.course_info_list, CourseVideo.class,
				Sys.pair("tid", tid), Sys.pair("only_video", "2"),
				Sys.pair("pos", pos + ""), Sys.pair("count", count + ""));
	}

	public static void getVideoChapterList(String tid, String subject_id,
			int term, String grade_id, String type_id, int pos, int count,
			IDataListRes<CourseVideo> res) {
		Async.getData(res, HttpUtils.course_info_list, CourseVideo.class,
				Sys.pair("subject_id", subject_id), Sys.pair("tid", tid),
				Sys.pair("type_id", type_id), Sys.pair("grade_id", grade_id),
				Sys.pair("term", term + ""),
				Sys.pair("only_video", "1"), Sys.pair("pos", pos + ""),
				Sys.pair("order_mode", "1"), Sys.pair("count", count + ""));
	}

	public static void getVideoList(String order, String title,
			String subject_id, int term, String grade_id, String type_id,
			String info_id, int pos, int count, IDataListRes<CourseVideo> res) {
		Async.getData(res, HttpUtils.course_info_list, CourseVideo.class,
				Sys.pair("subject_id", subject_id),
				Sys.pair("term", term + ""), Sys.pair("title", title + ""),
				Sys.pair("order_id", order + ""), Sys.pair("type_id", type_id),
				Sys.pair("info_id", info_id), Sys.pair("grade_id", grade_id),
				Sys.pair("only_video", "2"), Sys.pair("pos", pos + ""),
				Sys.pair("count", count + ""));
	}

	public static void getChapterList(int term, String subject_id,
			String grade_id, String type_id, int pos, int count,
			IDataListRes<CourseVideo> res) {
		Async.getData(res, HttpUtils.course_info_list, CourseVideo.class,
				Sys.pair("subject_id", subject_id), Sys.pair("type_id", type_id),
				Sys.pair("grade_id", grade_id), Sys.pair("term", term + ""),
				Sys.pair("order_mode", "1"), Sys.pair("pos", pos + ""),
				Sys.pair("count", count + ""));
	}
	/**
	 * @param view_pos
	 *            再次观看开始位置
	 * @param is_finish
	 *            是否已看完
	 */
	public static void addRecord(int vid, long view_pos, int is_finish,
			IDataRes res) {
		Async.getData(res, HttpUtils.course_add_record, Sys.pair("vid", vid+""),
				Sys.pair("view_pos", view_pos + ""),//再次观看开始位置
				// 是否已看完
				Sys.pair("is_finish", is_finish+""));
	}
}
