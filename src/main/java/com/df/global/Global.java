/*
 * Static helpers shared across the app: running work on background or UI threads, toasts and
 * notifications, file sizing, logging and deletion, date conversions, touch helpers, and
 * reflection-based copying of a map into an object. Most helpers read the static appContext, so
 * initAppContext must run first. While it is null, msg and showToast skip and isConnect returns
 * false, while the others dereference it directly. Errors caught by runOnUi and runTP go to
 * GlobalApplication.logErr and a toast.
 */
package com.df.global;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.LocalInfo;
import com.tellarix.xueba.GlobalApplication;
import com.tellarix.xueba.R;
import com.alrebex.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public class Global {
	/**
	 * Each pool has one thread, so tasks sent through the same run method execute one at a time in
	 * order, while the three pools run alongside each other.
	 */
	static ExecutorService threadPool = Executors.newSingleThreadExecutor();
	static ExecutorService threadPool2 = Executors.newSingleThreadExecutor();
	static ExecutorService threadPool3 = Executors.newSingleThreadExecutor();
	
	public static Context appContext = null; 
	public static BasicNameValuePair pair(String key,String val){
		return new BasicNameValuePair(key,val);
	}
	
	/**
	 * Logs the throwable, then shows the same fixed toast message whatever the cause.
	 */
	public static void logErr(Throwable e){
		GlobalApplication.logErr(e); 
		msg("网络异常!");
	}
	
	public ArrayList<RadioButton> getRadioGroupButton(RadioGroup radio){
		ArrayList<RadioButton> radioView = new ArrayList<RadioButton>();
		for(int i=0;i<radio.getChildCount();++i){
			View v = radio.getChildAt(i);
			if(v instanceof RadioButton){
				radioView.add((RadioButton)v);
			}
		}
		return radioView;
	} 
	
	/**
	 * Catches anything the task throws and hands it to logErr. A thread with no Looper posts the
	 * task to the main thread; a thread that has a Looper runs it at once, in place.
	 */
	public static void runOnUi(final Runnable ra){
		Runnable r = new Runnable(){
            public  void run() {
            	try
            	{
            		ra.run();
            	}catch(Throwable e){ 
            		Global.logErr(e);
            	}
            } 
		}; 
	   if(Looper.myLooper()==null){
		   new Handler(Looper.getMainLooper()).post(r); 
	   }else{
		   r.run();
	   } 
	}
	
	/**
	 * The listener is never removed and always lets drawing continue, so run executes before every
	 * draw of the view, not just the first.
	 */
	public static void setOnPreDraw(View view, final Runnable run){
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){ 
            @Override
            public boolean onPreDraw() {
            		run.run(); 
                return true;
            }});  
	}
	
	/**
	 * Wraps the task so a throw is logged and shown as a toast instead of escaping to the
	 * executor.
	 */
	public static void runTP(ExecutorService threadPool, final Runnable ra){ 
		Runnable r = new Runnable(){
            public  void run() {
            	try
            	{
            		ra.run();
            	}catch(Throwable e){ 
            		GlobalApplication.logErr(e);
            		Global.msg("Thread异常:\r\n"+e.getMessage());
            	}
            } 
		};
		threadPool.execute(r);
	}
	
	public static void run(Runnable ra){
		runTP(threadPool,ra);
	}
	public static void run2(Runnable ra){
		runTP(threadPool2,ra);
	}
	public static void run3(Runnable ra){
		runTP(threadPool3,ra);
	}
	
	/**
	 * Prefers the app's external files directory and falls back to internal storage when that is
	 * absent; the result always ends with a slash.
	 */
	public static String getDataDir(){
		String dataDir;
		File file = appContext.getExternalFilesDir(null);
		if(file!=null && file.exists()){
			dataDir=file.toString()+"/";
		}else{
			dataDir=appContext.getFilesDir().toString()+"/";
		}
		return dataDir;
	}
	
	public static void initAppContext(Context cont){
		if(appContext==null){
			appContext = cont.getApplicationContext();
		}
	}
	
	/**
	 * Adds 0.5 before truncating to round: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	public static int dp2px(float dpValue) {
		final float scale = appContext.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * The player releases itself on completion; on any setup failure it is released at once and an
	 * error toast is shown.
	 */
	public static void playSound(String name){
		MediaPlayer player = new MediaPlayer();
		try{
			player.setDataSource(name); 
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){ mp.release(); }
			});
			player.start();
		}catch(Exception e){
			player.release();
			msg("播放失败!\r\n"+e.getMessage()); e.printStackTrace(); 
		}
	}
	
	public static View createView(int id){
		LayoutInflater factory = LayoutInflater.from(appContext);
		return factory.inflate(id, null);
	}
	
//*************************Activity
	
	public static void startAct(final Activity act,final Class clas){
		Intent intent  = new Intent(act, clas);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	
	/**
	 * From a thread with no Looper the toast is posted to the main thread; otherwise it is shown
	 * directly. Nothing happens before appContext is set.
	 */
	public static void msg(final String text){
		if(appContext!=null){
			if(Looper.myLooper()==null){
				new Handler(Looper.getMainLooper()).post(new Runnable(){
		            public  void run() {
		               Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
		            }
				});
			}else{
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		}
	}
	public static void showToast(final String message){
		if(appContext!=null){
			if(Looper.myLooper()==null){
				new Handler(Looper.getMainLooper()).post(new Runnable(){
		            public  void run() {
		            	Global.showToast(appContext ,message);
		            }
				});
			}else{
				Global.showToast(appContext ,message);
			}
		}
	}
	
	public static void showToast(Context context, String message) {
		Toast toast = new Toast(context);
        TextView view = new TextView(context);
        view.setBackgroundResource(R.drawable.toast_background);
        view.setText(message);
        view.setTextSize(17);
        view.setGravity( Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
	
	/**
	 * Two passes over the declared fields, one to size the array and one to fill it, keep only
	 * public, non-static, non-final fields in getDeclaredFields order; inherited fields are not
	 * included.
	 */
	public static <T> Field[] getField(Class<T> c){
		Field[] originalFields = c.getDeclaredFields();
		int count = 0;
		for(Field f:originalFields){
			if(Modifier.isFinal(f.getModifiers())) continue;
			if(!Modifier.isPublic(f.getModifiers())) continue;
			if(Modifier.isStatic(f.getModifiers())) continue;
			++count;
		}
		Field[] fields = new Field[count];
		int i=0;
		for(Field f:originalFields){
			if(Modifier.isFinal(f.getModifiers())) continue;
			if(!Modifier.isPublic(f.getModifiers())) continue;
			if(Modifier.isStatic(f.getModifiers())) continue;
			fields[i++]=f;
		}
		
		return fields;
	}
	
	/**
	 * Boundaries are inclusive and division truncates: 1024 gives "1024 Byte", 1025 gives "1 KB",
	 * 2048 gives "2 KB".
	 */
	public static String showByte(long len){
		return (len<=1024)               ?(""+(len))+" Byte"
					        :(len<=1024*1024)        ?(""+(len/1024))+" KB"
					        :(len<=1024*1024*1024)   ?(""+(len/1024/1024))+" MB"
				        					                 :(""+(len/1024/1024/1024))+" GB";			 
	}
	
	/**
	 * Takes a birth time in epoch seconds and subtracts calendar years only, ignoring month and
	 * day. Date.getYear counts from 1900, so 0 or any birth before 1910 returns 0.
	 */
	public static int getAge(long birthday){ 
		if(birthday == 0) return 0;
		Date date = new Date(birthday*1000);
		int year = date.getYear();
		if(year < 10) return 0;
		Date currTime = new Date();
		return currTime.getYear()-year;
	}
	
	public static String getDate(long date){
		Date d = new Date(date*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d");
		return sdf.format(d);
	}
	
	/**
	 * Parses a yyyy-MM-dd string through DateUtil and returns epoch seconds, the unit getDate and
	 * getAge expect.
	 */
	public static long toDate(String date){
		return DateUtil.getDateByFormat(date,"yyyy-MM-dd").getTime()/1000;
	}
	
	/**
	 * Always notifies with id 0, so each call replaces the previous notification; the
	 * PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so its extras are refreshed from
	 * go.
	 */
	public static void notifyMsg(String head,String tit,String cont,Intent go,int flags,int def){
		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE); 	
	    Notification notification = new Notification(R.drawable.homework,head,System.currentTimeMillis()); 
	    notification.flags = flags;
	    notification.defaults=def;
	    CharSequence contentTitle = tit; 
	    CharSequence contentText = cont;
	    PendingIntent contentItent = PendingIntent.getActivity(appContext, 0, go, PendingIntent.FLAG_UPDATE_CURRENT); 
	    notification.setLatestEventInfo(appContext, contentTitle, contentText, contentItent); 
	    notificationManager.notify(0, notification); 
	}
	
	/**
	 * Sums file lengths recursively, skipping any subdirectory whose name contains "video"
	 * together with everything below it.
	 */
	public static long getFolderSize(File file){
	    long size = 0;
	    File[] fileList = file.listFiles();
	    for(int i = 0; i < fileList.length; i++){
	        if(fileList[i].isDirectory()){
	            if(fileList[i].getName().contains("video")){ 
	            }else{
	            	size = size + getFolderSize(fileList[i]);
	            }
	        }else{
	            size = size + fileList[i].length();
	        }
	    }
	    return size;
	}
	
	public static String getNow(){
		Calendar c = Calendar.getInstance();
		return ""+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "
		          +c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND);
	}
	
	public static String errLogName(){
		return getDataDir()+"errlog.txt";
	}
	
	/**
	 * Reads the file in one read sized by available() and decodes it with the platform default
	 * charset; any exception yields the empty string.
	 */
	public static String fileToString(String file){
		String s = "";
		try{
	        FileInputStream in = new FileInputStream(file);
	        int size = in.available();
	        byte[] buffer = new byte[size];
	        in.read(buffer);
	        in.close();
	        s = new String(buffer);
		}catch(Exception e){}
		return s;
	}
	public static String readErrLog(){
		return fileToString(errLogName());
	}
	/**
	 * Appends a block headed by the getNow timestamp and followed by a blank line; returns false
	 * if opening or writing fails.
	 */
	public static boolean writeLog(String con){
		boolean ok=true;
		try{
			FileWriter writer = new FileWriter(errLogName(),true);
			writer.write("------"+Global.getNow()+"------\r\n"+con+"\r\n\r\n");
			writer.close();
		}catch(Exception e){
			ok=false ;
		}
		return ok;
	}  
	
	/**
	 * Recursively deletes files but keeps directories, any directory whose name contains "video"
	 * along with its contents, UserPrefsFile.xml, and the file named LocalInfo.file plus ".xml".
	 */
	public static void deleteFolderFile(String filePath) {
	    File file = new File(filePath);
	    if(file.isDirectory()){ 
	        if(file.getName().contains("video")){
	            return;
	        }
	        File[] files = file.listFiles();
	        for(int i = 0; i < files.length; i++){
	            deleteFolderFile(files[i].getAbsolutePath());
	        }
	    }
	    
	    if(!file.isDirectory()&&!file.getName().equals("UserPrefsFile.xml")&&!file.getName().equals(LocalInfo.file+".xml")){
	        file.delete();
	    }
	}
	
	public static void deleteFolder(String filePath) {
	    File file = new File(filePath);
	    if(file.isDirectory()){
	        File[] files = file.listFiles();
	        for(int i = 0; i < files.length; i++){
	            deleteFolder(files[i].getAbsolutePath());
	        }
	        file.delete();
	    }else{
	        file.delete();
	    }
	}
	
	/**
	 * Returns true only for ACTION_DOWN so the view keeps receiving the gesture. ACTION_UP clears
	 * the pressed state and calls onc without checking where the finger lifted, logging anything
	 * it throws.
	 */
	public static void setOnTouchClick(final View vi,final View.OnClickListener onc){
		vi.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean conSend = false;
				if(event.getAction()==MotionEvent.ACTION_UP){
					vi.setPressed(false);
					if(onc!=null){
						try{
							onc.onClick(v);
						}catch(Throwable e){
							Global.logErr(e);;
						} 
					}
				}else if(event.getAction()==MotionEvent.ACTION_DOWN){
					vi.setPressed(true);
					conSend=true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					vi.setPressed(false);
				}
				return conSend;
			}
		}); 
	}
	
	/**
	 * True only when an active network exists and reports CONNECTED; no manager or any exception
	 * gives false.
	 */
	public static boolean isConnect() {
		boolean ret = false;
		if(Global.appContext!=null){
	         try { 
	                 ConnectivityManager connectivity = (ConnectivityManager)Global.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	                 if (connectivity != null) {
	                 	NetworkInfo info = connectivity.getActiveNetworkInfo();
	                 	if(info!=null && info.isConnected()&&info.getState() == NetworkInfo.State.CONNECTED) {
	                         ret = true;
	                 	}
	                 }
	         } catch (Exception e) {
	                 ret = false;
	         }
		}
		return ret;
	}
	
	public static void setBottom(View vi,int val){
		vi.layout(vi.getLeft(),vi.getTop(),vi.getRight(),vi.getBottom());
	}
	
	/**
	 * Creates tt through its no-argument constructor, returning null if that fails, and fills
	 * public, non-static, non-final fields, inherited ones included, from map entries of the same
	 * name. A field whose value cannot be converted is skipped and keeps its default.
	 */
	@SuppressWarnings("unchecked")
	public static <TT> TT map2obj(Class<TT> tt,HashMap<String,Object> map){ 
		TT obj = null;
		try
		{
			obj = tt.newInstance();
		}catch(Exception e){ 
			return null;
		}
		for(Field f:tt.getFields()){
			if(Modifier.isFinal(f.getModifiers())) continue;
			if(Modifier.isStatic(f.getModifiers())) continue;
			try{
				// String concatenation turns a missing key into the text "null".
				if(f.getType()==String.class){
					f.set(obj,""+map.get(f.getName()));
				}else if(f.getType()==int.class){
					// Read through double, so a parsed JSON number such as 3.0 gives 3.
					f.set(obj,(int)Double.parseDouble(""+map.get(f.getName())));
				}else if(f.getType()==long.class){
					// Any number (Long, Integer, Double) is taken; otherwise the exception is
					// ignored and the field keeps its default.
					f.set(obj,((Number)map.get(f.getName())).longValue());
				}else if(f.getType()==double.class){
					// Works when the value is a number that reflection can unbox and widen to
					// double; otherwise the field stays 0.
					f.set(obj,map.get(f.getName()));
				}
			}catch(Exception e){}
		}
		return obj;
	}
}
