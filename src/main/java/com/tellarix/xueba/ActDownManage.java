/*
 * Shows download tasks on the first page of a two-page view and finished downloads on the second,
 * sharing the static currentTask list with download callbacks. reInit fills both pages from the
 * database, splitting rows on whether fileSize equals tranSize. Later, addTask, showProc and
 * taskOk move records between the pages. The static inst field is set in onResume and cleared in
 * onPause, so these callbacks reach the lists only while the screen is in front. Taps pause or
 * resume a task or play a finished video, long presses delete one item, and the delete button
 * clears the page being shown.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.data.model.CourseVideo;
import com.data.model.IDataModRes;
import com.data.model.Youku;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.MyRun;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.view.model.Item_video_down;
import com.alrebex.activity.message.DialogDel;
import com.alrebex.dialog.DialogInput;

import java.io.File;
import java.util.ArrayList;

public class ActDownManage extends SysActivity {

	/**
	 * Shared between download callbacks and the UI; taskOk, addTask, reInit, the delete paths and
	 * showProc lock on it.
	 */
	static ArrayList<CourseVideo> currentTask = new ArrayList<CourseVideo>();//当前下载的任务
	/**
	 * Static methods check this for null before touching lvTask or lvComp, since it is null
	 * whenever the screen is paused.
	 */
	static ActDownManage inst=null;

	
	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType = null;
	@XMLid(R.id.slideView)
	View slideView = null;
	@XMLid(R.id.viewPageTask)
	ViewPageEx viewPageTask = null;
	@XMLid(R.id.buttonDel)
	Button buttonDel = null;

	/**
	 * Asks for confirmation, then clears only the page currently shown; a long press deletes a
	 * single item instead.
	 */
	Sys.OnClickListener on_buttonDel_click = new Sys.OnClickListener() {
		public void run(View vi) {
			final DialogInput doc=new DialogInput(ActDownManage.this);
			doc.show("删除视频", "确定要清空所有视频?", "长按删除单个视频",new Sys.OnClickListener() {
				public void run(View vi) throws Exception {
					doc.close();
					try {
						// Index 0 is lvTask because initView adds its list view to viewPageTask
						// before lvComp's.
						if(viewPageTask.getCurrentIndex()==0){
							// Holding the lock keeps download callbacks from adding or removing
							// entries while the list is walked and cleared.
							synchronized (currentTask) {
								for(CourseVideo cv:currentTask){
									cv.state=CourseVideo.State.pause;
									Global.deleteFolder(Youku.getFileDir() + cv.vid+"_temp");
								}
								currentTask.clear();
							}
							// Unfinished rows are those whose fileSize differs from tranSize, the
							// same split reInit uses to rebuild the task list.
							CourseVideo.m().andWhere("fileSize<>tranSize").delete();
							lvTask.update();
						}else{
							// Page 1 deletes every entry in the download directory except names
							// containing "temp", so in-progress folders survive. A missing
							// directory is made first, so it lists as empty.
							File fi=new File(Youku.getFileDir());
							fi.mkdirs();
							for(File f:fi.listFiles()){
								if(f.getName().contains("temp"))
									continue;
								Global.deleteFolder(f.getAbsolutePath());
							}
							CourseVideo.m().andWhere("fileSize=tranSize").delete();
							lvComp.clear();
						}
						
					} catch (Exception e) {
						Sys.msg("删除失败!");
					}
				}});
		}
	};

	Sys.OnRadioCheckedChanged on_radioGroupType_CheckedChange = new Sys.OnRadioCheckedChanged() {
		public void run(RadioGroup arg0, int radioId) {
		}
	};

	ViewPageEx.OnPageSelected on_viewPageTask_selected = new ViewPageEx.OnPageSelected() {
		public void run(int index) {
			
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_manage);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		inst=null;
	}

	/**
	 * 任务完成
	 * @param cv
	 */
	public static void taskOk(final CourseVideo cv){
		
		try {
			// Making tranSize equal fileSize moves the record to the finished side of the
			// fileSize=tranSize split used by reInit and the delete button.
			cv.tranSize=cv.fileSize;
		} catch (Exception e1) {
		}
		synchronized (currentTask) {
			currentTask.remove(cv);
			if(inst!=null){
				// List changes are posted to the UI thread; inst is checked again inside because
				// the screen may pause between the post and the run.
				Sys.runOnUi(new MyRun() {
					public void run() throws Exception {
						if(inst!=null){
							ActDownManage act=inst;
							act.lvComp.add(cv);
							act.lvTask.updateAll();
							act.lvComp.update();
						}
					}});
			}
		}
	}
	
	/**
	 * Queues a video for download, leaving its state as downing if it is already downloading and
	 * setting it to wait otherwise.
	 */
	public static void addTask(CourseVideo course){
			
			try {
				if(course.state!=CourseVideo.State.downing){
					course.state=CourseVideo.State.wait;
				}
				// A video whose vid is already queued only triggers a refresh, so the same video
				// never takes two rows.
				if(currentIsExit(course)){
					if(inst!=null)
						inst.lvTask.updateAll();
					return;
				}
				synchronized (currentTask) {
					currentTask.add(course);
				}
				if(inst!=null)
					inst.lvTask.updateAll();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	}
	
	
	/**
	 * Reports progress for one download; it does nothing while the screen is paused, and nothing
	 * if no row has a matching vid.
	 */
	public static void showProc(CourseVideo course,long speed){
		if(inst==null)
			return;
		ActDownManage act=inst;
		try {
			synchronized (currentTask) {
				// Index i is used in both lvTask and currentTask, relying on reInit having made
				// currentTask the list's data.
				for(int i=0;i<act.lvTask.size();i++){
					CourseVideo cv=act.lvTask.get(i);
					if(cv.vid==course.vid){
						cv.tranSize=course.tranSize;
						cv.state=CourseVideo.State.downing;
						course.state=CourseVideo.State.downing;
						cv.speed=speed;
						course.speed=speed;
						// The row is replaced with the caller's object, so later changes the
						// downloader makes to course show in the list.
						currentTask.set(i, course);
						act.lvTask.update(i);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inst=this;
	}

	/**
	 * Matches on vid compared with ==, not on the CourseVideo object itself.
	 */
	public static boolean currentIsExit(CourseVideo cv){
		for(CourseVideo c:currentTask){
			if(c.vid==cv.vid)
				return true;
		}
		return false;
	}
	/**
	 * Rebuilds both pages. For example, three unfinished rows, one of them already queued, add two
	 * paused tasks to currentTask, while rows with fileSize equal to tranSize fill the finished
	 * page.
	 */
	void reInit(){
		
		lvComp.clear();
		lvTask.clear();
		ArrayList<CourseVideo> al=CourseVideo.m().andWhere("fileSize<>tranSize").get();
		synchronized (currentTask) {
			for(CourseVideo cv:al){
				if(currentIsExit(cv))
					continue;
				cv.state=CourseVideo.State.pause;
				currentTask.add(cv);
			}
		}
		// The task page shares the static list, so changes made by addTask, taskOk and showProc
		// appear after a refresh without copying.
		lvTask.listData=currentTask;
		lvTask.update();
		lvComp.addList(CourseVideo.m().andWhere("fileSize=tranSize").get());
	}
	
	ListViewEx<CourseVideo> lvTask,lvComp;
	@Override
	protected void initView() {
		Sys.initView(this, this);
		buttonDel.setOnClickListener(on_buttonDel_click);

		radioGroupType.setOnCheckedChangeListener(on_radioGroupType_CheckedChange);

		viewPageTask.setOnPageSelected(on_viewPageTask_selected);
		lvTask=Item_video_down.newListViewEx(this, viewPageTask.addListView(this),true);
		lvTask.onItemClick=new ListViewEx.IListItem() {
			public void run(final int index, View vi)throws Exception {
				final CourseVideo dat=lvTask.get(index);
				// A downing task pauses and a paused one resumes; taps on a task in the wait state
				// are ignored.
				if(dat.state==CourseVideo.State.downing){
					dat.state=CourseVideo.State.pause;
					lvTask.update(index);
				}else if(dat.state==CourseVideo.State.pause){
					Youku.getUrl(dat.video_id, new IDataModRes<Youku>() {
						public void run(Youku data, String msg, int status) {
							if(status<0){
								Sys.msg(msg);
								dat.state=CourseVideo.State.pause;
								lvTask.update(index);
							}else
								Youku.downloadVid(dat, data);
						}
					});
					// The state becomes wait as soon as the request is sent; the callback either
					// starts the download or puts the state back to pause with the error message.
					dat.state=CourseVideo.State.wait;
					lvTask.update(index);
				}
			}};
		lvTask.onItemLongClick=new ListViewEx.IListItemBool() {
			public boolean run(final int index, View vi) throws Exception {
				final CourseVideo dat=lvTask.get(index);
				final DialogDel dd=new DialogDel(ActDownManage.this, "删除");
				// The dialog is placed 30dp below the top of the pressed row.
				dd.showDialog(vi.getTop()+Sys.dp2px(30));
				dd.setOnClick(new Sys.OnClickListener() {
					public void run(View vv) throws Exception {
						// Removing the database row as well as the temp folder and the queued
						// entry keeps reInit from bringing the task back as paused.
						if(dd.res>0){
							dat.state=CourseVideo.State.pause;
							Global.deleteFolder(Youku.getFileDir()+dat.vid+"_temp");
							CourseVideo.m().deleteById(dat.vid);
							synchronized (currentTask) {
								currentTask.remove(dat);
							}
							lvTask.updateAll();
						}
					}});
				return true;
			}};
			
		lvComp=Item_video_down.newListViewEx(this, viewPageTask.addListView(this),false);
		lvComp.onItemClick=new ListViewEx.IListItem() {
			public void run(int index, View vi)throws Exception {
				final CourseVideo dat=lvComp.get(index);
				// Opens the player for the downloaded video, passing its saved view_pos.
				ActivityVideo.create(ActDownManage.this, dat,dat.view_pos,true);
			}};
		lvComp.onItemLongClick=new ListViewEx.IListItemBool() {
			public boolean run(final int index, View vi) throws Exception {
				final CourseVideo dat=lvComp.get(index);
				final DialogDel dd=new DialogDel(ActDownManage.this, "删除");
				dd.showDialog(vi.getTop()+Sys.dp2px(30));
				dd.setOnClick(new Sys.OnClickListener() {
					public void run(View vv) throws Exception {
						if(dd.res>0){
							// A finished video's folder is named by vid alone, while unfinished
							// ones carry a _temp suffix.
							Global.deleteFolder(Youku.getFileDir()+dat.vid);
							CourseVideo.m().deleteById(dat.vid);
							lvComp.del(index);lvComp.updateAll();
						}
					}});
				return true;
			}};
		
		// Links the radio buttons and the slide indicator to the two pages added above.
		viewPageTask.setRadio(radioGroupType, slideView);

		// Runs last because it fills lvTask and lvComp, which exist only after the lines above.
		reInit();
	}

}
