/*
 * Static helpers shared by the app's activities, kept in global fields that initAppContext and the
 * activity lifecycle hooks must fill first. The lifecycle hooks record the foreground activity,
 * which error dialogs, toasts and keyboard hiding then use. Error handling funnels through logErr:
 * it appends a filtered stack trace to a log file and shows the message to the user. The listener
 * wrappers send their exceptions there too. Reflection drives view binding, form checks,
 * preference storage and map or JSON to object copying. startAct, procAct and removeAct pass a
 * callback to a started activity through a static map keyed by an intent extra.
 */
package com.df.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.data.db.DbFieldStr;
import com.data.db.DbNotnull;
import com.data.db.DbRegex;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sys {
	/**
	 * Set once by initAppContext; most helpers read it without a null check, so they need that
	 * call to have run first.
	 */
	public static Context appContext = null;
	/**
	 * Screen scale factor captured by initAppContext; stays 1 until then.
	 */
	public static float density = 1;

	public static BasicNameValuePair pair(String key, String val) {
		return new BasicNameValuePair(key, val);
	}

	public static Activity currentActivity = null;

	/**
	 * Call from each activity's onResume so dialogs and keyboard hiding target the foreground
	 * activity.
	 */
	public static void onResume(Activity act) {
		currentActivity = act;
	}

	/**
	 * Clears currentActivity only if it is still this activity, so a newer activity that resumed
	 * first stays recorded; then drops this activity's startAct callback if it is finishing.
	 */
	public static void onDestroy(Activity act) {
		if (currentActivity == act) {
			currentActivity = null;
		}
		removeAct(act);
	}

	/**
	 * 在主线程中运行消息
	 * 
	 * @param ra
	 */
	public static void runOnUi(final MyRun ra) {
		// The wrapper sends any Throwable from the task to logErr instead of letting it escape on
		// the main thread.
		Runnable r = new Runnable() {
			public void run() {
				try {
					ra.run();
				} catch (Throwable e) {
					logErr(e);
				}
			}
		};
		// Always posts, even when called on the main thread, so the task runs later rather than
		// inline.
		new Handler(appContext.getMainLooper()).post(r);
	}

	/**
	 * Scans only fields declared on obj's runtime class, not inherited ones, and binds each field
	 * carrying an XMLid to the view with that id inside view.
	 */
	public static <T> void initView(T obj, View view) {
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			XMLid id = f.getAnnotation(XMLid.class);
			if (id != null) {
				View v = view.findViewById(id.value());
				setVal(obj, v, f);
			}
		}
	}

	static <T> void setVal(T obj, View v, Field f) {
		// A missing view leaves the field's current value untouched; reflection failures are
		// logged and do not stop the scan.
		if (v != null) {
			try {
				// Lets private annotated fields be assigned.
				f.setAccessible(true);
				f.set(obj, v);
			} catch (Throwable e) {
				logErr(e);
			}
		}
	}

	public static <T> void initView(T obj, Activity view) {
		initView(obj.getClass(), obj, view);
	}

	/**
	 * cls picks whose declared fields are scanned. Passing a superclass lets its annotated fields
	 * be filled on a subclass instance.
	 */
	public static <T> void initView(Class<? extends Object> cls, T obj,
			Activity view) {
		Field[] fs = cls.getDeclaredFields();
		for (Field f : fs) {
			XMLid id = f.getAnnotation(XMLid.class);
			if (id != null) {
				View v = view.findViewById(id.value());
				setVal(obj, v, f);
			}
		}
	}

	public static int getVerCode() {
		int i = 0;
		PackageInfo info = null;
		try {
			info = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
		} catch (Exception e) {
			return i;
		}
		i = info.versionCode;
		return i;

	}

	public static <T> void initView(T obj, Dialog view) {
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			XMLid id = f.getAnnotation(XMLid.class);
			if (id != null) {
				View v = view.findViewById(id.value());
				setVal(obj, v, f);
			}
		}
	}

	/**
	 * Copies one result column into a field by the field's declared type; only boxed String,
	 * Integer, Long and Double fields are handled, and any other type is left unchanged.
	 */
	public static void ResToObj(ResultSet cursor, int index, Field field,
			Object obj) throws IllegalArgumentException, IllegalAccessException,
			SQLException {
		if (field.getType() == String.class) {
			field.set(obj, cursor.getString(index));
		} else if (field.getType() == Integer.class) {
			field.set(obj, cursor.getInt(index));
		} else if (field.getType() == Long.class) {
			field.set(obj, cursor.getLong(index));
		} else if (field.getType() == Double.class) {
			field.set(obj, cursor.getDouble(index));
		}
	}

	/**
	 * Prefers the app's external files directory when it exists, otherwise internal storage; the
	 * result always ends with a slash so file names can be appended directly.
	 */
	public static String getDataDir() {
		File file = appContext.getExternalFilesDir(null);
		String dataDir;
		if (file != null && file.exists()) {
			dataDir = file.toString() + "/";
		} else {
			dataDir = appContext.getFilesDir().toString() + "/";
		}
		return dataDir;
	}

	/**
	 * 初始化应用上下文和屏幕密度
	 * 
	 * @param cont
	 */
	public static void initAppContext(Context cont) {
		// Only the first call has effect, so density reflects the display metrics at that moment.
		if (appContext == null) {
			appContext = cont.getApplicationContext();
			density = appContext.getResources().getDisplayMetrics().density;
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(float dpValue) {
		// Adds 0.5 before truncating to round; with density 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so
		// 17 px.
		return (int) (dpValue * density + 0.5f);
	}

	public static float px2dp(float pxValue) {
		return (pxValue - 0.5f) / density;
	}

	/**
	 * name is passed as a data source path; prepare() is synchronous, and the completion listener
	 * releases the player after playback.
	 */
	public static void playSound(String name) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(name);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			// On any failure the player is released at once and the user gets a toast with the
			// error text.
			player.release();
			msg("播放失败!\r\n" + e.getMessage());
			e.printStackTrace();
		}

	}

	public static View createView(int id) {
		LayoutInflater factory = LayoutInflater.from(appContext);
		// A null parent means the root view gets no layout parameters from a container until it is
		// added to one.
		return factory.inflate(id, null);

	}

	/**
	 * res, if given, runs later on the started activity when that activity calls procAct.
	 */
	public static <T extends Activity> void startAct(Context act, Class<T> clas,
			Ifunc1<T> res) {
		Intent intent = new Intent(act, clas);
		addIntentPara(intent, res);
		act.startActivity(intent);

	}

	/**
	 * Intent extra name under which the callback key travels to the started activity.
	 */
	final static String paraStr = "startAct_para_udu89276";
	/**
	 * Callbacks by key, shared across all activities; an entry stays until removeAct sees its
	 * activity finishing.
	 */
	static HashMap<String, Ifunc1<Activity>> funMap = new HashMap<String, Ifunc1<Activity>>();

	public static <T extends Activity> void addIntentPara(Intent intent,
			final Ifunc1<T> func) {
		if (func != null) {
			String para = intent.getStringExtra(paraStr);
			if (para == null || para.length() <= 0) {
				// Key built from uptime plus a random fraction, so two launches in the same
				// millisecond still get distinct keys.
				String key = "" + SystemClock.uptimeMillis() + Math.random();
				funMap.put(key, (Ifunc1<Activity>) func);
				intent.putExtra(paraStr, key);
			} else {
				// The intent already carries a key, so a second callback is chained after the
				// first. Adding A and then B to one intent runs A, then B, on the started
				// activity.
				final Ifunc1<Activity> stored = funMap.get(para);
				if (stored == null) {
					funMap.put(para, (Ifunc1<Activity>) func);
				} else {
					funMap.put(para, new Ifunc1<Activity>() {

						@Override
						public void run(Activity res) {
							stored.run(res);
							func.run((T) res);

						}
					});
				}

			}
		}
	}

	public static <T extends Activity> void startAct(Context act, Class<T> clas) {
		startAct(act, clas, null);

	}

	/**
	 * Call from the started activity, typically in onCreate, to run the callback registered for
	 * its intent; an activity started without one finds no entry and does nothing.
	 */
	public static void procAct(Activity act) {
		Ifunc1<Activity> res = funMap.get(act.getIntent().getStringExtra(
				paraStr));
		if (res != null) {
			try {
				res.run(act);
			} catch (Throwable e) {
				logErr(e);
			}
		}
	}

	public static void removeAct(Activity act) {
		// Only a finishing activity drops its entry, so a destroy for a configuration change keeps
		// the callback for the recreated instance.
		if (act.isFinishing()) {
			String para = act.getIntent().getStringExtra(paraStr);
			funMap.remove(para);

		}
	}

	/**
	 * Request code that marks results belonging to getFile.
	 */
	final static int getFileTag = 394857;

	/**
	 * Holds a single pending callback, so a second getFile before the first result replaces the
	 * first callback.
	 */
	static Ifunc1<String> getFileCallback = null;

	public static void getFile(Activity act, String filter,
			Ifunc1<String> res) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		getFileCallback = res;
		// The result arrives through onActivityResult, which the calling activity must forward
		// here.
		act.startActivityForResult(intent, getFileTag);

	}

	public static void onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data) {
		if (requestCode == getFileTag) {
			// The pending callback is taken and cleared before the result code is checked, so a
			// cancelled pick discards it.
			Ifunc1<String> res = getFileCallback;
			if (res != null) {
				getFileCallback = null;
			} else {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();

				String currentFilePath = getPath(act, uri);
				// The callback runs only for a non-empty path; its exceptions go to logErr.
				if (currentFilePath != null && currentFilePath.length() >= 1) {
					try {
						res.run(currentFilePath);
					} catch (Throwable e) {
						Sys.logErr(e);
					}
				}

			}
		}
	}

	public static String getPath(Activity activity, Uri uri) {
		String path;
		// With an empty authority the URI path is used as is; otherwise the file path is read from
		// the media store DATA column of the first row.
		if (uri.getAuthority().length() == 0) {
			path = uri.getPath();
		} else {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(uri, projection, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;

	}

	public static boolean dialogOk(Activity act, String cont) {
		// Single-button form; true means the button was pressed.
		return blockDialog(act, null, cont, "确定", null) == 0;
	}

	public static boolean dialogOkCancel(Activity act, String tit, String cont) {
		// Returns true only for the confirm button; the cancel button yields 1 and dismissal
		// yields 2, both false.
		return blockDialog(act, tit, cont, "确定", "取消") == 0;
	}

	/**
	 * 弹出错误信息对话框
	 * 
	 * @param cont
	 */
	public static void msgErr(final String cont) {
		msgErr(cont, "错误");
	}

	/**
	 * 弹出标题信息对话框
	 * 
	 * @param cont
	 */
	public static void msgErr(final String cont, final String tit) {
		// Without a recorded activity there is no window for a dialog, so the text falls back to a
		// toast.
		if (currentActivity != null) {
			Runnable run = new Runnable() {
				public void run() {
					AlertDialog.Builder bu = new AlertDialog.Builder(
							currentActivity);
					bu.setCancelable(false);
					if (tit != null) {
						bu.setTitle(tit);
					}
					if (cont != null) {
						bu.setMessage(cont);
					}

					AlertDialog alert = bu
							.setPositiveButton("确定", null)
							.create();
					alert.show();
				}
			};
			// A thread with no Looper cannot create the dialog, so the work is posted to the main
			// thread; a thread with a Looper shows it directly.
			if (Looper.myLooper() == null) {
				new Handler(Looper.getMainLooper()).post(run);

			} else {
				run.run();
			}
		} else {
			msg(cont);
		}
	}

	/**
	 * Returns 0 for the OK button, 1 for the cancel button and 2 otherwise. It blocks the caller
	 * by running a nested message loop until a handler ends it.
	 */
	public static int blockDialog(Activity act, final String tit,
			final String cont, final String buttonOk, final String buttonCancel) {
		final IntWrap res = new IntWrap();
		// Stays 2 if the loop ends without any handler setting a value.
		res.val = 2;// 默认是取消

		AlertDialog.Builder bu = new AlertDialog.Builder(act);
		bu.setCancelable(false);
		if (tit != null) {
			bu.setTitle(tit);
		}
		if (cont != null) {
			bu.setMessage(cont);
		}
		if (buttonCancel != null) {
			bu.setNegativeButton(buttonCancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							res.val = 1;
							// Throwing out of the handler is what unwinds the nested Looper.loop()
							// below; without it the method would never return.
							throw new RuntimeException("exit");
						}
					});
		}
		AlertDialog alert = bu
				.setPositiveButton(buttonOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								res.val = 0;
								throw new RuntimeException("exit");
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(
							DialogInterface dialog) {
						res.val = 2;
						throw new RuntimeException("exit");
					}
				}).create();
		alert.show();

		try {
			// Runs the current thread's message queue inside this call; it needs a thread with a
			// Looper, normally the main thread.
			Looper.loop();
		}catch(RuntimeException e1){
			
		} 
		catch(Throwable e1) {
			logErr(e1);
		}

		// Read after the loop unwinds, so it holds whatever the last handler stored before
		// throwing.
		return res.val;

	}

	public static void msg(final String text) {
		// Silently does nothing until initAppContext has run.
		if (appContext != null) {
			if (Looper.myLooper() == null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, text, Toast.LENGTH_SHORT)
								.show();
					}
				});

			} else {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Integer division truncates in each unit below GB: 1536 gives "1 KB" and 1048577 gives "1
	 * MB". Values above 1024³ get one decimal, so 1610612736 gives "1.5 GB".
	 */
	public static String getByte(long len) {
		if (len <= 1024) {
			return "" + len + " Byte";
		}
		if (len <= 1024 * 1024) {
			return "" + len / 1024 + " KB";
		}
		if (len <= 1024 * 1024 * 1024) {
			return "" + len / 1024 / 1024 + " MB";
		}
		return String.format("%.1f GB", len / 1024.0 / 1024 / 1024);
	}

	/**
	 * Two passes, one to count and one to fill, give an exactly sized array of the public,
	 * non-static, non-final fields declared on cls, in getDeclaredFields order.
	 */
	public static <T> Field[] getField(Class<T> cls) {
		Field[] originalFields = cls.getDeclaredFields();
		int count = 0;
		for (Field f : originalFields) {
			if (!Modifier.isFinal(f.getModifiers())
					&& Modifier.isPublic(f.getModifiers())
					&& !Modifier.isStatic(f.getModifiers())) {

				count++;
			}
		}
		Field[] fields = new Field[count];
		int i = 0;
		for (Field f : originalFields) {
			if (!Modifier.isFinal(f.getModifiers())
					&& Modifier.isPublic(f.getModifiers())
					&& !Modifier.isStatic(f.getModifiers())) {
				fields[i] = f;
				i++;
			}
		}
		return fields;
	}


	/**
	 * 写日志到文件中
	 * 
	 * @param con
	 *            日志内容
	 * @return 是否写入成功
	 */
	public static boolean writeLog(String con) {
		try {
			// The true flag appends, so the log grows across calls; each entry is headed by a
			// timestamp line.
			FileWriter writer = new FileWriter(getDataDir() + "errlog.txt",
					true);
			writer.write("------" + getNow() + "------\r\n" + con + "\r\n"
					+ "\r\n");
			writer.close();
		} catch (Exception e) {
			// Any I/O failure is reported only through the false result.
			return false;
		}

		return true;
	}

	public static String getErrorInfo(Throwable th) {
		String res;
		if (th == null)
			res = "";
		else {
			StackTraceElement[] elements = th.getStackTrace();
			res = "\r\n#####" + th.toString() + "#####:";
			if (elements != null) {
				for (StackTraceElement e : elements) {
					// Keeps only frames whose class name contains "com.", so library and framework
					// frames are left out of the log.
					if (e.getClassName().contains("com.")) {
						res += "\r\n" + e.toString();
					}
				}
			}
			Throwable sub = th.getCause();
			// Recurses into the cause chain and stops when a cause is null or the throwable
			// itself.
			if (sub != th && sub != null) {
				res += getErrorInfo(sub);
			}
		}
		return res;
	}

	public static void logErr(Throwable th) {
		// For MsgException the log gets both traces and the info text, and the user sees the info
		// text rather than the exception message.
		if (th instanceof MsgException) {
			MsgException e = (MsgException) th;
			writeLog(getErrorInfo(th) + "\r\n" + e.mInfo + "\r\n"
					+ getErrorInfo(e.mOther));
			msgErr(e.mInfo);
		} else {
			writeLog(getErrorInfo(th));
			msgErr(th.getMessage());
		}
	}

	public static String getNow() {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1; no field is zero-padded.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
				+ ":" + c.get(Calendar.SECOND);
	}

	/**
	 * 将对象的属性保存到文件
	 * 
	 * @param obj
	 *            对象
	 * @param file
	 *            文件
	 */
	public static void objToFile(Object obj, String file) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(file,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// getFields includes inherited public fields; each stored value is its toString()
			// under the field name.
			Field[] fields = obj.getClass().getFields();
			for (Field f : fields) {
				try {
					if (!Modifier.isFinal(f.getModifiers())
							&& !Modifier.isStatic(f.getModifiers())) {
						// A null field value throws here; the catch skips that field and the rest
						// are still saved.
						editor.putString(f.getName(), f.get(obj).toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	/**
	 * 从文件中读取对象属性
	 * 
	 * @param file
	 */
	public static void fileToObj(String file, Object obj) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(file,
					Context.MODE_PRIVATE);
			if (settings != null) {
				Field[] fields = obj.getClass().getFields();
				for (Field f : fields) {
					// Keys absent from the file leave the field at its current value, so a partial
					// file updates only what it holds.
					if (settings.contains(f.getName())) {
						if (!Modifier.isFinal(f.getModifiers())
								&& !Modifier.isStatic(f.getModifiers())) {
							try {
								// Only String and primitive int, long, double and boolean fields
								// are restored; boxed or other types are skipped. A parse failure
								// skips just that field.
								if (f.getType() == java.lang.String.class) {
									f.set(obj,
											settings.getString(f.getName(), ""));
								} else if (f.getType() == int.class) {
									f.set(obj, Integer.parseInt(settings
											.getString(f.getName(), "0")));
								} else if (f.getType() == long.class) {
									f.set(obj, Long.parseLong(settings
											.getString(f.getName(), "0")));
								} else if (f.getType() == double.class) {
									f.set(obj, Double.parseDouble(settings
											.getString(f.getName(), "0")));
								} else if (f.getType() == boolean.class) {
									f.set(obj, Boolean.parseBoolean(settings
											.getString(f.getName(), "false")));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	public static String getStackTrace() {

		String res = "";
		// The trace begins with this method's own frame, and frames are joined with no separator.
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		if (stackElements != null) {
			for (int i = 0; i < stackElements.length; i++) {
				res += stackElements[i];

			}
			return res;
		}
		return res;
	}

	public static <TT> TT map2obj(Class<TT> type,
			HashMap<String, Object> map) {
		TT obj = null;
		try {

			// Needs an accessible no-argument constructor; otherwise null is returned.
			obj = type.newInstance();
		} catch (Exception e) {
			return obj;
		}
		for (Field f : type.getFields()) {
			if (!Modifier.isFinal(f.getModifiers())
					&& !Modifier.isStatic(f.getModifiers())) {
				try {
					if (f.getType() == String.class) {
						// A missing key becomes the text "null" because of the string
						// concatenation.
						f.set(obj, "" + map.get(f.getName()));
					} else if (f.getType() == int.class) {
						// A missing or non-numeric value throws and is swallowed, leaving the
						// field at 0.
						f.set(obj, Integer.valueOf("" + map.get(f.getName())));
					} else if (f.getType() == long.class) {
						// Field.set unboxes and widens, so an Integer or Long value fits a long
						// field; any other value throws and the field keeps its default.
						f.set(obj, map.get(f.getName()));
					} else if (f.getType() == double.class) {
						f.set(obj, map.get(f.getName()));
					}

				} catch (Exception e) {
				}
			}
		}
		return obj;

	}

	/**
	 * Malformed JSON gives null rather than an exception.
	 */
	public static <TT> TT json2obj(Class<TT> type, String json) {

		TT obj = null;
		try {
			obj = json2obj(type, new JSONObject(json));
		} catch (Exception e) {
		}
		return obj;
	}

	public static <TT> TT json2obj(Class<TT> type, JSONObject jsonObj) {
		TT obj = null;
		try {

			obj = type.newInstance();
		} catch (Exception e) {
			return obj;
		}
		for (Field f : type.getFields()) {
			if (!Modifier.isFinal(f.getModifiers())
					&& !Modifier.isStatic(f.getModifiers())) {
				try {
					if (f.getType() == String.class) {

						// JSON null or a missing key leaves the String field at its current value.
						if (!jsonObj.isNull(f.getName())) {
							f.set(obj, jsonObj.getString(f.getName()));
						}
					} else if (f.getType() == int.class) {
						// A missing key makes getInt throw; the per-field catch leaves that field
						// at its default and carries on with the rest.
						f.set(obj, jsonObj.getInt(f.getName()));
					} else if (f.getType() == long.class) {
						f.set(obj, jsonObj.getLong(f.getName()));
					} else if (f.getType() == double.class) {
						f.set(obj, jsonObj.getDouble(f.getName()));
					} else if (f.getType() == ArrayList.class
							|| f.getType() == List.class) {
						// List fields are filled only when annotated with ArrayType; each array
						// element is converted recursively to that element type and appended to
						// any list the constructor already created.
						ArrayType at = f.getAnnotation(ArrayType.class);
						if (at != null) {
							@SuppressWarnings("rawtypes")
							List arr = (List) f.get(obj);
							if (arr == null) {
								arr = new ArrayList();
								f.set(obj, arr);
							}
							JSONArray jarr = jsonObj.getJSONArray(f.getName());
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject jObj = jarr.getJSONObject(i);
								arr.add(json2obj(at.value(), jObj));
							}
						}
					} else {
						// Any other field type is treated as a nested object only if it has public
						// fields, and is converted recursively from the sub-object of the same
						// name.
						if (f.getType().getFields().length > 0)
							f.set(obj,
									json2obj(f.getType(),
											jsonObj.getJSONObject(f.getName())));
					}

				} catch (Exception e) {
				}
			}
		}
		return obj;

	}

	public static View getRootView(Activity context) {
		// The first child of the content frame is the root of the layout passed to setContentView.
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);

	}

	public static void imeOpen() {
		InputMethodManager imm = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles, so if the keyboard is already shown this call can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public static boolean imeIsOpen() {
		InputMethodManager imm = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The result comes from InputMethodManager.isActive().
		return imm.isActive();
	}

	public static void imeClose() {
		// Hides the keyboard of the current activity's window; with none shown, it stays hidden.
		InputMethodManager imm = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (currentActivity != null)
			imm.hideSoftInputFromWindow(currentActivity.getWindow().getDecorView().getWindowToken(), 0);

	}

	/**
	 * Base for click handlers whose body may throw; the exception goes to logErr instead of
	 * propagating.
	 */
	public abstract static class OnClickListener implements View.OnClickListener {
		public abstract void run(View v) throws Exception;

		@Override
		public void onClick(View v) {
			try {
				run(v);
			} catch (Throwable e) {
				logErr(e);
			}
		}
	}

	public static int toInt(String value) {
		if (value != null && value.length() > 0) {
			// Parsed as a double and then truncated toward zero, so "3.9" gives 3 and "-2.5" gives
			// -2; null or empty gives 0.
			return (int) Double.parseDouble(value);
		} else {
			return 0;
		}
	}

	public static long toLong(String value) {
		if (value != null && value.length() > 0) {
			// Unlike toInt, a decimal such as "3.0" throws NumberFormatException here.
			return Long.parseLong(value);
		} else {
			return 0;
		}
	}

	public static double toDouble(String value) {
		if (value != null && value.length() > 0) {
			return Double.parseDouble(value);
		} else {
			return 0.0;
		}
	}

	public static boolean isWiFiActive(Context inContext) {
		Context context = inContext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// True as soon as any Wi-Fi network reports connected; other network types are
					// ignored.
					if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
						if (info[i].isConnected()) {
							
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns true when a check fails, not when all pass. Only EditText fields are checked, in
	 * getDeclaredFields order, and the first failure shows a toast, focuses the field and stops.
	 */
	public static boolean checkView(Object obj) {
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			DbFieldStr fieldStr = f.getAnnotation(DbFieldStr.class);
			// Label used in the message when the field has no DbFieldStr.
			String name = "文本";
			if (fieldStr != null) {
				name = fieldStr.value();
			}
			// The empty-text check comes before the regex check for the same field, so an empty
			// required field reports as empty, not as invalid.
			if (f.getAnnotation(DbNotnull.class) != null
					&& f.getType() == EditText.class) {
				try {
					f.setAccessible(true);
					EditText edit = (EditText) f.get(obj);
					if (edit.getText().toString().length() < 1) {
						msg(name + "不能为空!");
						edit.requestFocus();
						edit.selectAll();

						return true;
					}
				} catch (Exception e) {
				}
			}
			DbRegex regex = f.getAnnotation(DbRegex.class);
			if (regex != null && f.getType() == EditText.class) {
				try {
					f.setAccessible(true);
					EditText edit = (EditText) f.get(obj);
					String text = edit.getText().toString();
					// matches() must cover the whole text, not just a part of it.
					if (!text.matches(regex.value())) {
						msg(name + "无效!");
						edit.requestFocus();
						edit.selectAll();

						return true;
					}
				} catch (Exception e) {
				}
			}

		}
		return false;
	}

	public static Bitmap readBitmap(int resId) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// ARGB_8888 uses four bytes per pixel, twice the RGB_565 variant below.
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 获取资源图片
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = appContext.getResources().openRawResource(resId);

			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Throwable e) {
		}
		return bitmap;
	}

	/**
	 * 读取图片，节省一半内存
	 * 
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitmapRGB(int resId) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and has no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// 获取资源图片
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = appContext.getResources().openRawResource(resId);

			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Throwable e) {
		}
		return bitmap;
	}

	public static Bitmap readBitmap(String url) {
		Bitmap bitmap = null;
		try {
			// A missing or undecodable file gives null.
			bitmap = BitmapFactory.decodeFile(url);
		} catch (Throwable e) {
		}
		return bitmap;
	}

	public static Bitmap readBitmapRGB(String url) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			bitmap = BitmapFactory.decodeFile(url, opt);
		} catch (Throwable e) {
		}
		return bitmap;
	}

	/**
	 * Start mark for getClock; zero until initClock is first called.
	 */
	static long timeClock = 0;

	public static long initClock() {
		timeClock = SystemClock.uptimeMillis();
		return timeClock;
	}

	public static long getClock() {
		// Milliseconds since the last initClock; before any call it equals the full uptime.
		return SystemClock.uptimeMillis() - timeClock;
	}

	/**
	 * Returns null for any object that is not an Activity, View or Dialog.
	 */
	public static View findView(Object obj, int id) {
		if(obj instanceof Activity) return ((Activity)obj).findViewById(id);
		if(obj instanceof View) return ((View)obj).findViewById(id);
		if(obj instanceof Dialog) return ((Dialog)obj).findViewById(id);
		return null;
		
	}

	/**
	 * Item-click counterpart of OnClickListener: exceptions from run go to logErr.
	 */
	public static abstract class OnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		public abstract void run(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) throws Exception;;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				run(arg0, arg1, arg2, arg3);
			} catch (Throwable e) {
				logErr(e);
			}
		}
	}
	
	/**
	 * Long-click wrapper; on an exception it reports false, so the event is not consumed.
	 */
	public static abstract class OnItemLongClickListener implements
	android.widget.AdapterView.OnItemLongClickListener {
public abstract boolean run(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) throws Exception;;

@Override
public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3){ 
	try {
		return run(arg0, arg1, arg2, arg3);
	} catch (Throwable e) {
		logErr(e);
		return false;
	}
}
}
	
	/**
	 * Radio-group change wrapper that sends exceptions from run to logErr.
	 */
	public static abstract class OnRadioCheckedChanged implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				run(group, checkedId);
			} catch (Throwable e) {
				Sys.logErr(e);
			}

		}

		public abstract void run(RadioGroup group, int checkedId)
				throws Exception;;

	}

}
