/*
 * Holds a teacher's profile as filled from server JSON and wraps the requests that read, search
 * and verify teachers. getInfo makes sure Tutor's subject lookup is loaded before it asks for the
 * profile. getTeacherAddView and find_teacher pass their query pairs straight to Async.getData.
 * postVerify uploads up to two certificate images one after another, then posts the verification
 * form with the names those uploads returned. Results reach the caller only through the res
 * callbacks.
 */
package com.data.model;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.JsonRes;
import com.df.global.Sys;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

public class TeacherDetail extends BaseUser {
	
	public String tid = "0";
	public int city_id;
	public int province_id;
	public int district_id;
	public int id_sort = 0;
	public String seniority = "";// 教龄
	public String career = "";// 职业
	public String school = "";// 毕业学校
	public int degree;// 学历
	public double price;// 家教价格
	public String field = ""; // 特长专业
	public int mode;// 教育模式
	public String certificate = ""; // 资格证书
	public String result = "";
	public String award_cert = ""; // 奖项证书
	public String real_name = ""; // 真实姓名
	public String verified = ""; // 认证信息
	public String introduction = ""; // 家教介绍
	public long last_login; // 最后登录时间
	public double gps_x; // 经度
	public double gps_y; // 纬度
	public int is_fan; // 是否关注
	public int is_member; // 是否会员
	public int is_verify; // 是否认证
	public double rank; // 排名
	public int class_count;
	public int week1;
	public int week2;
	public int week3;
	public int week4;
	public int week5;
	public int week6;
	public int week7;
	/**
	 * Each TutorInfo entry carries a type id and a subject id. Once Tutor has loaded,
	 * Tutor.getTypeName and Tutor.getSubjectName can turn these into names.
	 */
	@ArrayType(TutorInfo.class)
	public ArrayList<TutorInfo> tutor_info = new ArrayList<TutorInfo>();

	/** 证书图片 */
	public String getCertiImage() {
		// An empty certificate gives an empty string instead of a bare directory URL. Otherwise a
		// name such as a.jpg becomes HttpUtils.fileUrl followed by verify/a.jpg.
		return certificate.length() > 0 ? HttpUtils.fileUrl + "verify/"
				+ certificate : "";
	}

	/** 奖项图片 */
	public String getAwardImage() {
		return award_cert.length() > 0 ? HttpUtils.fileUrl + "award_cert/"
				+ award_cert : "";
	}

	public static void getInfo(final long uid, final String tid,
			final IDataModRes<TeacherDetail> res) {

		// When no subjects are cached, Tutor.getAll runs first and the profile request is sent
		// from its callback. That callback ignores data and status, so the request goes out even
		// if the subject load failed.
		if (Tutor.mapSubject.size() < 1) {
			Tutor.getAll(new IDataModRes<Tutor.TypeSubject>() {
				@Override
				public void run(Tutor.TypeSubject data, String msg, int status) {
					Async.getData(res, HttpUtils.teacher_info,
							TeacherDetail.class,
							Sys.pair("my_uid", uid + ""),
							Sys.pair("tid", tid + "")
					);
				}
			});
		} else {
			// uid + "" and tid + "" turn the values into strings, so a null tid is sent as the
			// text null.
			Async.getData(res, HttpUtils.teacher_info, TeacherDetail.class,
					Sys.pair("my_uid", uid + ""),
					Sys.pair("tid", tid + "")
			);
		}

	}
	
	
	public static void getTeacherAddView(String tid,int vid,IDataModRes<TeacherDetail> res) {
		// Uses the same endpoint as getInfo but sends vid instead of my_uid and skips the subject
		// preload.
		Async.getData(res, HttpUtils.teacher_info,TeacherDetail.class,Sys.pair("tid",tid+""),Sys.pair("vid",vid+""));	
	}
	

	public static void find_teacher(String tid, String grade, String subject,
			int mode, String phone, String context, String price1,
			String price2, int id_sort, String my_location, String name,
			IDataRes res) {
		Async.getData(res, HttpUtils.find_teacher, Sys.pair("tid", tid + ""),
				Sys.pair("grade", grade + ""), Sys.pair("subject", subject + ""),
				Sys.pair("mode", mode + ""), Sys.pair("phone", phone + ""),
				Sys.pair("context", context + ""), Sys.pair("price1", price1 + ""),
				Sys.pair("price2", price2 + ""), Sys.pair("id_sort", id_sort + ""),
				Sys.pair("name", name + ""), Sys.pair("my_location", my_location + ""));
	}

	/**
	 * 提交 认证信息
	 * 
	 * @param certificateFile
	 *            这里不是 td 里面的 certificate
	 */
	public static void postVerify(final TeacherDetail td, final String qq,
			final String mobile, final String certificateFile,
			final String award_certFile, final IDataRes res) {
		Global.run2(new Runnable() {
			@Override
			public void run() {

				try {
					String cert = "";
					// The uploads must finish before the verify post, because the data they return
					// goes into its certificate and award_cert fields. An empty path leaves that
					// field empty. A null path throws inside the try and ends in the status -1
					// callback.
					if (certificateFile.length() > 0) {
						cert = new JsonRes(Http.postFile(HttpUtils.teacher_upload,
								certificateFile, null)).data;
					}
					String award = "";
					if (award_certFile.length() > 0) {
						award = new JsonRes(Http.postFile(HttpUtils.teacher_upload,
								award_certFile, null)).data;
					}
					final JsonRes j = new JsonRes(Http.post(HttpUtils.teacher_verify, new BasicNameValuePair("id_sort", td.id_sort + ""),
							new BasicNameValuePair("real_name", td.real_name),
							new BasicNameValuePair("school", td.school),
							new BasicNameValuePair("degree", td.degree + ""),
							new BasicNameValuePair("field", td.field),
							new BasicNameValuePair("seniority", td.seniority),
							new BasicNameValuePair("career", td.career),
							new BasicNameValuePair("certificate", cert),
							new BasicNameValuePair("award_cert", award),
							new BasicNameValuePair("qq", qq),
							new BasicNameValuePair("mobile", mobile)
					));
					Global.runOnUi(new Runnable() {
						@Override
						public void run() {
							// Status 0 is reported whenever the post returns without an exception;
							// j.status is not passed on.
							res.run(j.data, j.msg, 0);
						}
					});
				} catch (final Exception e) {
					Global.runOnUi(new Runnable() {

						@Override
						public void run() {
							res.run("", e.getMessage(), -1);
						}
					});

				}
			}
		});
	}

}
