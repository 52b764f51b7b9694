/*
 * Caches the education types and subjects fetched from the server and serves them as name arrays
 * and id-to-name lookups. getAll fills tsArr and two maps, keyed by tyid and by sid. The other
 * methods read that shared static state. Until a load succeeds they return only the leading 全部
 * entry or an empty name.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Ifunc2;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Tutor {

	/** 教育类型 */
	public static class Type {
		public String tyid = "0";
		public String type_name = "";
	}

	/** 教育科目 */
	public static class Subject {
		public String sid = "0";
		public String type_id = "0";
		public String subject_name = "";
	}

	public static class TypeSubject {
		@ArrayType(Type.class)
		public ArrayList<Type> type = new ArrayList<Type>();
		@ArrayType(Subject.class)
		public ArrayList<Subject> subject = new ArrayList<Subject>();
	}

	public static TypeSubject tsArr; // 教育类型 和 教育科目

	public static HashMap<String, Type> mapType = new HashMap<String, Type>();
	public static HashMap<String, Subject> mapSubject = new HashMap<String, Subject>();

	/** 教育类型数组 */
	public static String[] getTypeArr() {
		String[] str;
		if (tsArr == null) {
			str = new String[] { "全部" };
		} else {
			// One extra slot holds 全部 at index 0, so three types give an array of length 4.
			str = new String[tsArr.type.size() + 1];
			str[0] = "全部";
			for (int i = 0; i < tsArr.type.size(); i++) {
				str[i + 1] = tsArr.type.get(i).type_name;
			}
		}
		return str;
	}

	/**
	 * 教育科目数组
	 * 
	 * @param type_id
	 *            教育类型 id
	 */
	public static void getSubjectArr(String type_id, Ifunc2<ArrayList<String>,
			ArrayList<String>> res) {
		ArrayList<String> arr = new ArrayList<String>();
		ArrayList<String> arrId = new ArrayList<String>();
		arr.add("全部");
		arrId.add("0");
		if (tsArr != null) {
			for (int i = 0; i < tsArr.subject.size(); i++) {
				// Only subjects whose type_id equals the given id are kept. The callback runs
				// synchronously in both branches.
				if (!tsArr.subject.get(i).type_id.equals(type_id)) continue;
				arr.add(tsArr.subject.get(i).subject_name);
				// arrId holds each subject's sid, paired by index with arr.
				arrId.add(tsArr.subject.get(i).sid);
			}
			res.run(arr, arrId);
		} else {
			res.run(arr, arrId);
		}

	}

	/** 从服务器 获取 教育类型和科目 信息 */
	public static void getAll(final IDataModRes<TypeSubject> res) {
		// When tsArr is already set, nothing is requested and res is not called. A failed load
		// (status below 0) leaves the cache empty but still calls res.
		if (tsArr == null) {
			Async.getData(new IDataModRes<TypeSubject>() {
				@Override
				public void run(TypeSubject data, String msg, int status) {
					if (status >= 0) {
						Tutor.tsArr = data;
						for (Type t : data.type) {
							// Entries are added without clearing the map, so a repeated id keeps
							// the last object put.
							mapType.put(t.tyid, t);
						}
						for (Subject s : data.subject) {
							mapSubject.put(s.sid, s);
						}
					}
					res.run(data, msg, status);
				}
			}, HttpUtils.tutor_type_subject, TypeSubject.class);
		}
	}

	/** 获取教师类型名称 */
	public static String getTypeName(String tid) {
		Type t = Tutor.mapType.get(tid);
		return t == null ? "" : t.type_name;
	}

	/** 获取教师科目名称 */
	public static String getSubjectName(String sid) {
		Subject t = Tutor.mapSubject.get(sid);
		return t == null ? "" : t.subject_name;
	}

}
