/*
 * Sets up the process at application start and holds a few shared flags. onCreate initializes the
 * context holders, installs a crash handler and starts the map SDK. It then loads the saved user
 * and local info, clears the cache for an older stored version code, stores the current code, and
 * loads grade, course and address data. On a crash, the handler logs a filtered stack trace, shows
 * a toast and kills the process.
 */
package com.tellarix.xueba;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.data.model.Addr;
import com.data.model.Ele;
import com.data.model.LocalInfo;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.Var;
import com.alrebex.database.GradeCourse;

public class GlobalApplication extends Application  {

	private boolean isLogin = false; // 是否在线的标记
	private boolean messageRefresh; //消息列表是否需要刷新
	private boolean groupRefresh; //联系人
	private String uId;

	@Override
	public void onCreate() {
		super.onCreate();
		Sys.initAppContext(this);
		Global.initAppContext(this);

		Thread.setDefaultUncaughtExceptionHandler(myExcepHandler);
		try{
			// A map SDK failure is caught, so the rest of startup still runs.
			SDKInitializer.initialize(getApplicationContext());
		}catch (Throwable e) {
			e.printStackTrace();
		}
		Var.readUser();
		LocalInfo.read();
		// The cache is cleared only when the stored code is 1 to 7: a stored 5 clears it, while 0
		// or 8 and above leave it.
		if(LocalInfo.ins.verCode>0&&LocalInfo.ins.verCode<8){//更新缓存
			Ele.clearCache(null, true);
		}
		LocalInfo.ins.verCode = Ele.getVerCode();
		LocalInfo.write();
		GradeCourse.initGreadeCourse(getApplicationContext());
		Addr.init();
	}

    public static void logErr(Throwable ex){
    	Global.writeLog(getErrorInfo(ex));
    }

    /**
     * Keeps only stack frames whose class name contains "com." and appends the cause's block
     * recursively, stopping when the cause is null or is the exception itself.
     */
    static String getErrorInfo(Throwable ex){
    	String res = "\r\n#####" + ex.toString()+ "#####:";
		StackTraceElement[] ele = ex.getStackTrace();
		if (ele != null) {
			for (StackTraceElement e : ele) {
				if (e.getClassName().contains("com."))
					res += "\r\n" + e.toString();
			}
		}
		Throwable sub = ex.getCause();
		if(sub!=ex && sub!=null)
			res+=getErrorInfo(sub);
		return res;
    }

    /**
     * Runs the current thread's Looper again after each Exception it throws, logging it first, so
     * the loop never ends.
     */
    static void loopEx(){
		//崩溃重启
		for (;;) {
			try {
				Looper.loop();
			} catch (Exception e) {
				Global.writeLog(getErrorInfo(e));
			}
		}
    }
    
    Thread.UncaughtExceptionHandler myExcepHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			logErr(ex);
			threadMsg("程序崩溃了！");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    };
    /**
     * A toast needs a Looper, so it is shown from a new thread that prepares and runs its own. The
     * caller then sleeps 2000 ms so the toast can appear before the handler kills the process.
     */
    void threadMsg(final String msg) {
    	new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
				Looper.loop();
			};
		}.start();
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
    }
    

    
	public void setGroupRefresh(boolean flag) {
		this.groupRefresh = flag;
	}
	public boolean getGroupRefresh() {
		return groupRefresh;
	}
	
	public void setMessageRefresh(boolean flag) {
		this.messageRefresh = flag;
	}
	
	public boolean getRefresh() {
		return messageRefresh;
	}
	
	public String getUid(){
		return uId;
	}
	
	public void setUid(String uid){
		this.uId = uid;
	}
	
	public boolean isLogin(Context context){
		return isLogin;
	}
	
	public void setLoginOut(boolean flag){//用户退出登陆
		this.isLogin = flag;
	}
	
	public int getScreenHeight(){
		WindowManager manage = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		manage.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public int getScreenWidth(){
		WindowManager manage = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		manage.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
