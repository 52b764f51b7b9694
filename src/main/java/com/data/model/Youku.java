/*
 * Resolves a course video into a list of segment files and downloads those segments to local
 * storage. getVideo serves a video from its folder under getFileDir() when that folder exists,
 * rebuilding the segment list from file names of the form index_time; otherwise it asks the server
 * through getUrl. downloadVid queues a job on a single-thread pool that fetches each segment into
 * a sibling "_temp" folder, reports progress, and renames the temp folder to the final name when
 * all segments are done. CourseVideo.state is shared between the UI and the job, and the job's
 * progress callback returns false once it reads pause.
 */
package com.data.model;

import android.os.SystemClock;

import com.df.global.ArrayType;
import com.df.global.Global;
import com.df.global.MsgException;
import com.df.global.MyRun;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.ActDownManage;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Youku {
	/**
	 * One segment. url is a remote address, or a local path when getVideo builds the entry; time
	 * is the number after the underscore in a segment file name; size is a byte count, which
	 * getVideo leaves at 0.
	 */
	public static class File {
		public String url = "";
		public int time = 0;
		public int size = 0;

	}
	@ArrayType(File.class)
	public ArrayList<File> files = new ArrayList<File>();
	public String title = "";
	public double seconds = 0;
	/**
	 * Sums into a long so many int sizes cannot overflow: three segments of 2,000,000,000 bytes
	 * give 6,000,000,000.
	 */
	public long getfileSize(){
		long size = 0;
		for(File f:files){
			size += f.size;
		}
		return size;
	}
	public static void getVideo(final CourseVideo cv,final IDataModRes<Youku> res){
		// The final folder only appears after a download completes, because downloadVid writes
		// into the _temp folder and renames it at the end.
		String menu = getFileDir() + cv.vid;
		java.io.File destDir = new java.io.File(menu + "/");
		if(!destDir.exists()){
			getUrl(cv.video_id, res);
		}else{
			java.io.File[] files = destDir.listFiles();
			// An empty folder is removed and the server is asked again.
			if(files.length == 0){
				destDir.delete();
				getUrl(cv.video_id,res);
				return;
			}
			Youku yk = new Youku();
	    	// Orders segments by index: for each i from 0 to the file count minus 1, it scans all
	    	// files for that index. Files 0_30 and 1_45 give seconds of 75, in that order. An
	    	// index at or past the file count is left out, and a repeated index is added twice.
	    	for(int i=0;i<files.length;i++){
	    		for(java.io.File f:files){
	    			if(getFileIndex(f.getName()) == i){
	    				int time = getFileTime(f.getName());
	    				yk.seconds += time;
	    				File fi = new File();
	    				fi.url = f.getPath();
	    				fi.time = time;
	    				yk.files.add(fi);
	    			}
	    		}
	    	}
	    	// Called directly on the caller's thread, with status 0 and message "ok".
	    	res.run(yk, "ok",0);
		}
	}
	public static void getUrl(String url,final IDataModRes<Youku> res){
		Async.getData(res, HttpUtils.video_url,Youku.class,Sys.pair("url",url));
	}
	public static String getFileDir(){
		return Sys.getDataDir()+"video/v/";
	}
	/**
	 * name must contain "_", otherwise substring(0, -1) throws. "3_125" gives 3.
	 */
	public static int getFileIndex(String name){
		int i = name.indexOf("_");
		return Var.toInt(name.substring(0,i));
	}
	/**
	 * Converts the text after the first "_", so "3_125" gives 125. With no "_", the whole name is
	 * converted.
	 */
	public static int getFileTime(String name){
		int i = name.indexOf("_");
		return Var.toInt(name.substring(i+1));
	}
	/**
	 * A single thread, so queued downloads run one after another in submission order.
	 */
	static ExecutorService threadDownPool = Executors.newSingleThreadExecutor();
	public static void downloadVid(final CourseVideo cv,final Youku data){
		if(cv == null || data == null)return;
		String menu = getFileDir() + cv.vid;
		final java.io.File destDir = new java.io.File(menu + "/");
		// Does nothing when the finished folder is already there.
		if(!destDir.exists()){
			ActDownManage.addTask(cv);
			cv.fileSize = data.getfileSize();
			try{
				CourseVideo.m().insert(cv);
	    	}catch(Exception e){}
			final String tempDirStr = menu+"_temp/";
			final java.io.File tempDir = new java.io.File(tempDirStr);
			// Resuming: a file in the temp folder without "temp" in its name counts as a finished
			// segment. Its entry's time is set to 0, which the job reads as done, adding only its
			// size to the progress.
			if(tempDir.exists()){
				for(java.io.File f:tempDir.listFiles()){
					if(!f.getName().contains("temp")){
						int i = getFileIndex(f.getName());
						if(i<data.files.size()){
							data.files.get(i).time = 0;
						}
					}
				}
			}else{
				tempDir.mkdirs();
			}
			threadDownPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Checked again inside the job because a second queued job for the same
						// video can run after the first has renamed its folder. This return also
						// skips the notification and database updates at the end.
						if(destDir.exists())return;
						final DownInfo info = new DownInfo();
						info.fileSize = data.getfileSize();
						// Keeps the percentage below from dividing by zero when every size is 0.
						if(info.fileSize == 0)info.fileSize = 1;
						for(int i=0;i<data.files.size();i++){
							final File yf = data.files.get(i);
							if(yf.time == 0){
								info.tranSize+=yf.size;
							}else{
								// Saved as index_time, the form getFileIndex and getFileTime read
								// back: segment 2 with time 95 becomes "2_95".
								Http.downloadFile(yf.url, tempDirStr + i + "_" +  yf.time, new Http.Prog() {
					        		public boolean run(final long transferSize,final long fileSize){
					        			// state 2: download cancelled or stopped
					        			if(cv.state == CourseVideo.State.pause)
					        				return false;
					        			else{
					        				// Bytes from finished segments plus this segment's
					        				// progress: 30,000,000 done plus 5,000,000 now gives
					        				// 35,000,000.
					        				final long tran = info.tranSize + transferSize;
						        			Sys.runOnUi(new MyRun() {
												@Override
												public void run() throws Exception {
													if(cv.state == CourseVideo.State.pause){
														return ;
													}
													long speed = 0;
													// Speed is bytes per second since the previous
													// callback, e.g. 50000 bytes in 250 ms gives 200000.
													// The first callback reports 0. Counted on the running total,
													// so the first report of a new segment is not negative.
													if(info.timeClock > 0){
														long mid = SystemClock.uptimeMillis()-info.timeClock;
														if(mid == 0)mid = 1;
														speed = (tran - info.prevTranSize)*1000/mid;		
													}
													info.prevTranSize = tran;
													info.timeClock = SystemClock.uptimeMillis();
													cv.tranSize = tran;
													// Whole percent of the total: 35,000,000 of
													// 140,000,000 gives 25.
													int per = (int)(tran *100/info.fileSize);
													String name = "";
													name = name + per + "% " + Global.showByte(info.fileSize) + " " + Sys.getByte(speed) +"/s";
													// The notification is only refreshed while the count
													// is below the stored fileSize.
													if(cv.tranSize < cv.fileSize)
														NotiProc.show(cv.view_name, name, per);
													ActDownManage.showProc(cv,speed);
												}
											});
						        			// Returns false once the state reads pause.
						        			return cv.state != CourseVideo.State.pause;
					        			}
						        	}
								}, true);
								try{
									CourseVideo.m().update(cv);
						        }catch(Exception e){}
								// Added after the segment finishes, so the next segment's totals
								// start from here.
								info.tranSize += yf.size;
							}
						}
						// Moving the temp folder to the final name is what makes getVideo treat
						// the video as fully downloaded.
						tempDir.renameTo(destDir);
						ActDownManage.taskOk(cv);
					} catch (MsgException e) {
						// A message containing the cancel text is not shown. Both catch branches
						// leave the state at pause.
						if(!e.getMessage().contains("取消下载"))
							Sys.msg(e.getMessage());
						cv.state = CourseVideo.State.pause;
					}catch(Throwable e){
						Sys.msg("网络异常!");
						Sys.writeLog(Sys.getErrorInfo(e));
						cv.state = CourseVideo.State.pause;
					}
					// Runs after success or either failure, clearing the notification and saving
					// the final state.
					NotiProc.remove();
					try{
						CourseVideo.m().update(cv);
		            }catch(Exception e){}
				}
				
			});
		}
	}
	/**
	 * Per-job progress. fileSize is the total in bytes, and tranSize the bytes of segments already
	 * done or skipped; prevTranSize and timeClock hold the previous report, used for the speed
	 * figure.
	 */
	static class DownInfo{
		long fileSize = 0;
		long tranSize = 0;
		long prevTranSize = 0;
		long timeClock = 0;
	}
}
