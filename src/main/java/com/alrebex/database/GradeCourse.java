/*
 * Keeps process-wide maps of grade and course names, keyed by id strings. The maps are filled from
 * the local database through DatabaseAdapter. When too few grades are cached, the lists are
 * fetched from the server, written to the database and read back. initGreadeCourse must run with a
 * context first, because the constructor sets the static database adapter and context; until then,
 * lookups skip the database. postCallBack sends a POST on a background thread and delivers the
 * outcome through a Handler on the calling thread.
 */
package com.alrebex.database;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alrebex.util.HttpUtils;
import com.alrebex.util.Preference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeCourse {

	/**
	 * These maps are filled in place by DatabaseAdapter and read directly by DialogAdapter and
	 * QuestionDialog, so entries added here show up there.
	 */
	public static Map<String, Object> gradeData = new HashMap<String, Object>();
	public static Map<String, Object> courseData = new HashMap<String, Object>();
	public static GradeCourse gradeCourse = null;
	private static DatabaseAdapter dataBase = null;
	private static Context context = null;

	public static void initGreadeCourse(Context context) {
		if (gradeCourse == null && context != null) {
			gradeCourse = new GradeCourse(context);
		}
	}

	/**
	 * Each call overwrites the static context and dataBase; initGreadeCourse builds only the first
	 * instance.
	 */
	public GradeCourse(Context c) {
		context = c;
		dataBase = new DatabaseAdapter(c);
	}

	public static String getGradeName(int id) {
		// A size of 1 or less means only the "0" label, or nothing, is cached, so the database is
		// read. An id that is still missing returns the "0" label's text.
		if (gradeData.size() <= 1) {
			getGradeFromBase();
		}
		// 有判断是否需要初始化数据
		String grade = (String) gradeData.get(String.valueOf(id));
		if (grade == null) {
			grade = "全部";
		}
		return grade;
	}

	/**
	 * Same lazy reload as getGradeName, but an unknown id falls back to a different label.
	 */
	public static String getCourseName(int id) {
		if (courseData.size() <= 1) {
			getCourseFromBase();
		}
		// 有判断是否需要初始化数据
		String course = (String) courseData.get(String.valueOf(id));
		if (course == null) {
			course = "问题";
		}
		return course;
	}

	public static void getGradeFromBase() {
		if (dataBase != null) {
			dataBase.open();
			dataBase.searchGradeAll(gradeData);
			dataBase.close();
		}
		// Fewer than 3 entries means the "0" label plus at most one grade. That starts a network
		// download, whose reply is saved and then read again through this method.
		if (gradeData.size() < 3) {
			getGradeCourse();
		}
	}

	public static Map<String, Object> getGradeAll() {
		return gradeData;
	}

	/**
	 * Courses have no network fallback of their own; new course rows arrive only through the grade
	 * download in saveGrade.
	 */
	public static void getCourseFromBase() {
		if (dataBase != null) {
			dataBase.open();
			dataBase.searchCourseAll(courseData);
			dataBase.close();
		}
	}

	public static Map<String, Object> getCourseAll() {
		return courseData;
	}

	public static int getCourseNumber() {
		return courseData.size();
	}

	public static int getGradeNumber() {
		return gradeData.size();
	}

	/**
	 * Sends no request body; on success the reply Bundle goes to saveGrade, on the Handler's
	 * thread.
	 */
	public static void getGradeCourse() {
		postCallBack(HttpUtils.grade_subject, null, new DataCallBack() {
			@Override
			public void onSuccess(String data, Object value) {
				saveGrade((Bundle) value);
			}

			@Override
			public void onFailed() {
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	public static interface DataCallBack {
		public void onSuccess(String data, Object value);

		public void onFailed();
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, such as the main thread. Both callbacks run on that thread.
	 */
	public static void postCallBack(final String urlPath,
			final UrlEncodedFormEntity strEntity, final DataCallBack callBack) {
		final int SUCESS = 102;
		final int FAILED = 103;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCESS:
					callBack.onSuccess("", msg.getData());
					break;
				case FAILED:
					callBack.onFailed();
					break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Timeouts are in milliseconds: 8 s to connect and 15 s between reads.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 15000);
				HttpPost httpPost = new HttpPost(urlPath);
				httpPost.setEntity(strEntity);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int stateCode = httpResponse.getStatusLine()
							.getStatusCode();
					// A status other than 200, and any exception, send FAILED. This includes JSON
					// with no "status", "msg" or "data".
					if (stateCode == HttpStatus.SC_OK) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity()
										.getContent()));
						// readLine drops line endings, so the lines are joined with no separator
						// before the JSON is parsed.
						for (String temp = bufferedReader.readLine(); temp != null; temp = bufferedReader
								.readLine()) {
							builder.append(temp);
						}
						JSONObject jsonObject = new JSONObject(
								builder.toString());
						int statue = jsonObject.getInt("status");
						String message = jsonObject.getString("msg");
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("status", statue);
						bundle.putString("msg", message);
						// For the grade_subject URL, "data" must be a JSON object; its string form
						// is stored. For other URLs it is read as a string.
						if (urlPath.equals(HttpUtils.grade_subject)) {
							bundle.putString("data", jsonObject.getJSONObject(
									"data").toString());
						} else {
							String str = jsonObject.getString("data");
							if (str != null) {
								bundle.putString("data", str);
							} else {
								bundle.putString("data", null);
							}
						}
						msg.setData(bundle);
						msg.what = SUCESS;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(FAILED);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
	}

	/**
	 * The Bundle always carries a status from postCallBack, so the toast branch runs only when the
	 * server's status is -1.
	 */
	private static void saveGrade(Bundle b) {
		// 根据接口设置保存年级与科目内容
		int status = b.getInt("status", -1);
		if (status != -1) {
			if (b.getString("data") != null) {

				try {
					// New rows are appended. Because the maps are keyed by grade_id, a grade_id
					// downloaded again collapses to one map entry. Both maps are reloaded after
					// the database is closed.
					if (dataBase != null) {
						dataBase.open();
						dataBase.deleteDatabase();
						JSONObject json = new JSONObject(b.getString("data"));
						// Expected shape: data = {"grade":[{"id","name"}...],
						// "subject":[{"id","name"}...]}.
						JSONArray arrayGrade = json.getJSONArray("grade");
						JSONObject temp;
						for (int i = 0; i < arrayGrade.length(); i++) {
							temp = arrayGrade.optJSONObject(i);
							dataBase.insertGradeData(temp.getInt("id"),
									temp.getString("name"));
						}
						JSONArray arrayCourse = json.getJSONArray("subject");
						for (int i = 0; i < arrayCourse.length(); i++) {
							temp = arrayCourse.optJSONObject(i);
							dataBase.insertCourseData(temp.getInt("id"),
									temp.getString("name"));
						}
						dataBase.close();
						getGradeFromBase();
						getCourseFromBase();
					}
				} catch (JSONException e) {
				}
				// The flag is written once "data" is present, whether or not the JSON parse above
				// succeeded.
				Preference.saveBoolPreferences(context, "getgradesucess", true);
			}
		} else {
			Toast.makeText(context, b.getString("msg"), Toast.LENGTH_LONG)
					.show();
		}
	}

}
