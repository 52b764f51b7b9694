/*
 * Plays one course video on a screen that also has tabs for course info, the chapter list,
 * recommendations and teacher comments, or plays it alone in landscape when started with
 * fullScreen set. create hands course, pos and fullScreen to the new instance. initView then
 * builds the VideoPlayerEx around the layout views and, outside full-screen mode, the tab lists;
 * each list loads its first page only when its tab is first selected. playVideo asks
 * Youku.getVideo for the files and passes them to the player, and replayCourse switches to another
 * course in place. Watch progress and the isFinish flag are recorded when the course changes and
 * in onDestroy.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.data.model.BaseComment;
import com.data.model.CourseVideo;
import com.data.model.Ele;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.TeacherComment;
import com.data.model.Youku;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewMore;
import com.df.global.MyRun;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.VideoPlayerEx;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.view.model.Item_course_node;
import com.view.model.Item_course_video;
import com.view.model.Item_teach_comment;
import com.view.model.View_course_info;
import com.view.model.View_teacher_comment;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.dialog.DialogComment;
import com.alrebex.dialog.DialogLoad;

import java.util.ArrayList;

public class ActivityVideo extends SysActivity {
	public CourseVideo course = null;
	public int pos = 0;// 直接请求播放位置
	public boolean autoP = true;
	boolean isOnPause=false;
	/**
	 * The callback sets fields on the started instance; initView reads course, pos and fullScreen,
	 * so they decide whether the screen opens in full-screen mode and where playback starts.
	 */
	public static void create(Context cont, final CourseVideo cv,
			final int pos, final boolean fullScr) {
		Sys.startAct(cont, ActivityVideo.class, new Ifunc1<ActivityVideo>() {
			@Override
			public void run(ActivityVideo res) {
				res.course = cv;
				res.pos = pos;
				res.fullScreen = fullScr;
			}
		});
	}

	@Override
	protected void onPause() {
		// Records that playback or loading was interrupted here, so onResume restarts only a video
		// that was running; a video the user had paused stays paused.
		try {
			if (video.isPlay() || video.isLoading()) {
				isOnPause = true;
				video.pause();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Resuming is posted to the surface view, so it runs after onResume has returned
			// rather than inside it.
			surfaceVideo.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(isOnPause){
							isOnPause = false;
							video.play();
						}
					} catch (Exception ex) {
					}
					
				}
			});
			
		} catch (Throwable ex) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in the toggled full-screen layout (header hidden) returns to the portrait layout
		// instead of closing. A screen opened with fullScreen set has no portrait layout, so back
		// closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && !fullScreen
				&& viewHead.getVisibility() == View.GONE) {
			fullScreenCancel();
			return true;// 不会导致系统销毁
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A width above zero is taken to mean a video was loaded, and only then is progress
			// saved. In full-screen mode the position is also stored on the course: a finished
			// video (isFinish 1) saves view_pos 0, so the next start is from the beginning;
			// otherwise the current position is kept.
			if (video.getVideoWidth() > 0) {
				if (fullScreen) {
					if (isFinish > 0)
						course.view_pos = 0;
					else
						course.view_pos = (int) video.getCurrentPosition();
					CourseVideo.m().update(course);
				}
				CourseVideo.addRecord(course.vid,
						video.getCurrentPosition(), isFinish, null);
			}
			video.release();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
	}

	void loadStart() {
		viewLoad.setVisibility(View.VISIBLE);
	}

	void loadStop() {
		viewLoad.setVisibility(View.GONE);
	}

	public void replayCourse(CourseVideo cv) {
		// The outgoing course's progress is saved before course is replaced; afterwards the
		// position would be filed under the new vid.
		if (course != null && video.getVideoWidth() > 0) {
			CourseVideo.addRecord(course.vid,
					video.getCurrentPosition(), isFinish, null);
		}
		course = cv;
		// 清除评论
		lvComment.clear();
		// 设置为未完成
		isFinish = 0;
		// 显示介绍信息
		viewCourse.showInfo(cv);
		// 清除推荐
		lvRecommend.lve.clear();
		// Reset together with the cleared recommendation list, so the next page request starts at
		// offset 0.
		recommFetched = 0;
		// 更新目录
		lvChapterNode.lve.clearBuffer();
		lvChapterNode.update();
		textViewHead.setText(cv.view_name);
		// Starts the new course at position 0 with autoplay, not at the saved pos field.
		playVideo(true, 0);
	}

	VideoPlayerEx video;
	Sys.OnClickListener on_buttonDown_click=new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			// Passes the whole loaded chapter list; nothing happens until the chapter tab has
			// loaded at least one entry.
			if(lvChapterNode.lve.listData.size()>0){
				ActDownload.create(ActivityVideo.this, lvChapterNode.lve.listData);
			}
			
		}
	};
	@Override
	protected void initView() {
		Sys.initView(this, this);
		ButtonFullScreen.setOnClickListener(on_ButtonFullScreen_click);
		viewPageEx1.setOnPageSelected(on_viewPageEx1_selected);
		
		
		buttonDown.setOnClickListener(on_buttonDown_click);
		
		Ele.setBack(this, viewTitle);

		textViewSeek.setVisibility(View.INVISIBLE);
		imageViewSeek.setVisibility(View.INVISIBLE);
		// Without a login the screen closes before the player is built, so none of the later setup
		// runs.
		if (!Var.isLogin()) {
			finish();
			HomeActivity.selectUser();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		video = new VideoPlayerEx(this, surfaceVideo, seekbarVideo,
				ButtonPlay, textTime, null, video_bottom, textViewHead);
		video.imageViewSeek = imageViewSeek;
		video.seekText = textViewSeek;
		// The player reports when loading starts and stops through these runnables, which show and
		// hide the loading overlay.
		video.runLoad = new Runnable() {
			@Override
			public void run() {
				loadStart();
			}
		};
		video.runLoadStop = new Runnable() {
			@Override
			public void run() {
				loadStop();
			}
		};
		// On completion the course is marked finished and its resume position reset; onDestroy and
		// replayCourse then record this.
		video.mOnComplete = new Runnable() {
			@Override
			public void run() {
				isFinish = 1;
				course.view_pos = 0;
			}
		};

		textViewHead.setText(course.view_name);

		// Full-screen launch hides the toggle so the layout cannot leave full screen. It runs the
		// toggle handler once with a null view; the header is still visible, so the handler takes
		// its enter branch. Playback then starts at once from pos, and the tabs, lists and
		// comments are never built on this path.
		if (fullScreen) {
			try {
				ButtonFullScreen.setVisibility(View.GONE);
				on_ButtonFullScreen_click.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			playVideo(true, pos);
			return;
		}
		// Posted so the dialog appears after the layout is up; the warning shows only when a
		// connection exists and it is not Wi-Fi.
		viewMidInfo.post(new Runnable() {
			@Override
			public void run() {
				if (Global.isConnect() && !Sys.isWiFiActive(ActivityVideo.this))
					Sys.dialogOk(ActivityVideo.this, "提醒：您正在使用的是运营商网络，观看视频可能会被收取流量费用。");
			}
		});

		// Must exist before initComment, which adds its view as the comment list's header.
		comment = new View_teacher_comment(this, course.vid + "");
		viewCourse = new View_course_info(this, course);
		// Page order fixes the indices used by on_viewPageEx1_selected: course info is 0, chapters
		// 1, recommendations 2 (from initRecommend) and comments 3 (from initComment).
		viewPageEx1.addViewByVi(viewCourse.getView());
		ListView lvn = viewPageEx1.addListView(this);
		lvn.setBackgroundColor(0xfff5f5f5);
		initRecommend();
		lvChapterNode = new ListViewMore<CourseVideo>(Item_course_node
				.newListViewEx(this, lvn), -1);
		// Each loaded batch is sorted and appended, then the list scrolls to the first row whose
		// vid matches the playing course.
		lvChapterNode.onAdd = new Ifunc1<ArrayList<CourseVideo>>() {
			@Override
			public void run(ArrayList<CourseVideo> list) {
				CourseVideo.sort(list);
				lvChapterNode.lve.addList(list);
				for (int i = 0; i < lvChapterNode.size(); i++) {
					if (course.vid == lvChapterNode.lve
							.get(i).vid) {
						lvChapterNode.lv.setSelection(i);
						break;
					}
				}
			}
		};
		lvChapterNode.onLoad = new Runnable() {

			@Override
			public void run() {
				// The chapter request uses the current course's teacher, subject, term, grade and
				// type ids, read at call time, so a reload after replayCourse follows the new
				// course.
				CourseVideo.getVideoChapterList(course.teacher_id,
						course.subject_id, course.term,
						course.grade_id, course.type_id, 0, 0,
						lvChapterNode.mRes);
			}
		};

		initComment();
		loadStop();
		textViewVideoName.setText("即将播放 " + course.view_name);
		imageViewMidPlay.setOnClickListener(onImgPlayClick);
		viewPageEx1.setRadio(radioGroup1, slideView);
		// Opens on the chapter tab. The player's bottom bar stays hidden until playback is started
		// from the middle play image, which plays from pos.
		viewPageEx1.setCurrentItem(1);
		video.forceHideBottom();

	}

	ListViewMore<CourseVideo> lvChapterNode;
	ListViewMore<CourseVideo> lvRecommend;
	/** Recommendations fetched since the list was emptied, those onAdd leaves out too: the next page's offset. */
	int recommFetched = 0;
	ListViewMore<BaseComment> lvComment;
	
	Sys.OnClickListener onImgPlayClick = new Sys.OnClickListener() {
		public void run(View vi) throws Exception {
			playVideo(true, pos);
		}
	};

	// 播放视频
	void playVideo(final boolean autoPlay, final int pos) {
		// Posted so the surface is sized to viewVideo's width and height after layout has measured
		// them.
		surfaceVideo.post(new Runnable() {
			
			@Override
			public void run() {
				surfaceVideo.setBackgroundResource(R.drawable.player_bg);
				surfaceVideo.getHolder().setFixedSize(viewVideo.getWidth(), viewVideo.getHeight());
			}
		});
		
		loadStart();
		viewMidInfo.setVisibility(View.GONE);
		// A negative status shows the message and hides the loader. Otherwise the player gets the
		// duration in milliseconds (95 seconds becomes 95000), the file list, the autoplay flag
		// and the start position.
		Youku.getVideo(course, new IDataModRes<Youku>() {
			@Override
			public void run(Youku data, String msg, int status) {
				if (status < 0) {
					Sys.msg(msg);
					loadStop();
					return;
				}
				video.replay((long) (data.seconds * 1000), data.files,
						autoPlay, pos);
			}
		});
	}

	// /////////////////////////////全屏处理
	boolean fullScreen = false;
	int isFinish = 0;// 是否看完了
	@XMLid(R.id.viewHead)
	RelativeLayout viewHead = null;
	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.viewVideo)
	RelativeLayout viewVideo = null;
	@XMLid(R.id.surfaceVideo)
	SurfaceView surfaceVideo = null;
	@XMLid(R.id.imageViewMidPlay)
	ImageView imageViewMidPlay = null;
	@XMLid(R.id.textViewVideoName)
	TextView textViewVideoName = null;
	@XMLid(R.id.viewLoad)
	LinearLayout viewLoad = null;
	@XMLid(R.id.video_bottom)
	View video_bottom = null;
	@XMLid(R.id.ButtonPlay)
	CheckBox ButtonPlay = null;
	@XMLid(R.id.seekbarVideo)
	SeekBar seekbarVideo = null;
	@XMLid(R.id.textTime)
	TextView textTime = null;
	@XMLid(R.id.ButtonFullScreen)
	CheckBox ButtonFullScreen = null;
	@XMLid(R.id.viewOther)
	LinearLayout viewOther = null;
	@XMLid(R.id.radioGroup1)
	RadioGroup radioGroup1 = null;
	@XMLid(R.id.slideView)
	View slideView = null;
	@XMLid(R.id.viewPageEx1)
	ViewPageEx viewPageEx1 = null;
	@XMLid(R.id.viewMidInfo)
	View viewMidInfo;

	@XMLid(R.id.textViewHead)
	TextView textViewHead;
	@XMLid(R.id.textViewSeek)
	TextView textViewSeek;
	@XMLid(R.id.imageViewSeek)
	ImageView imageViewSeek;
	@XMLid(R.id.buttonDown)
	Button buttonDown;
	Sys.OnClickListener on_ButtonFullScreen_click = new Sys.OnClickListener() {
		public void run(View vi) {
			// The header's visibility is the toggle state: hidden means full screen, so the
			// handler leaves it. Otherwise it hides the header and tabs, sets the full-screen flag
			// and sensor landscape, and resizes the video to viewVideo's new size on the UI
			// thread.
			if (viewHead.getVisibility() == View.GONE)
				fullScreenCancel();
			else {
				ButtonFullScreen.setChecked(true);
				viewHead.setVisibility(View.GONE);
				viewOther.setVisibility(View.GONE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

				Sys.runOnUi(new MyRun() {
					@Override
					public void run() throws Exception {
						video.resizeVideo(viewVideo.getWidth(), viewVideo
								.getHeight());
					}
				});
			}
		}
	};


	ViewPageEx.OnPageSelected on_viewPageEx1_selected = new ViewPageEx.OnPageSelected() {

		@Override
		public void run(int index) {
			// A tab loads only when it is shown with an empty list, and the recommendation offset
			// is reset so paging restarts at 0. These lists exist only after the non-full-screen
			// setup in initView.
			if (index == 1) {
				if (lvChapterNode.size() == 0) {
					lvChapterNode.initData();
				}
			} else if (index == 2) {
				if (lvRecommend.size() == 0) {
					recommFetched = 0;
					lvRecommend.initData();
				}
			} else if (index == 3) {
				if (lvComment.size() == 0)
					lvComment.initData();
			}
		}
	};
	View_teacher_comment comment;
	View_course_info viewCourse;
	/**
	 * Reverses the enter branch: unchecks the toggle, drops the full-screen flag, shows the header
	 * and tabs, returns to portrait and resizes the video after the layout change.
	 */
	void fullScreenCancel() {
		ButtonFullScreen.setChecked(false);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		viewHead.setVisibility(View.VISIBLE);
		viewOther.setVisibility(View.VISIBLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Sys.runOnUi(new MyRun() {

			@Override
			public void run() throws Exception {
				video.resizeVideo(viewVideo.getWidth(),
						viewVideo.getHeight());
			}
		});
	}

	void initComment() {
		ListView lvn = viewPageEx1.addListView(this);
		lvn.setBackgroundColor(0xfff5f5f5);
		lvn.addHeaderView(comment.getView());
		lvComment = new ListViewMore<BaseComment>(Item_teach_comment
				.newListViewEx(this, lvn));
		lvComment.emptyResId = R.layout.view_no_comment;
		lvComment.onLoad = new Runnable() {

			@Override
			public void run() {
				// The paging offset is the number of comments already listed, with Var.pageCount
				// per page.
				TeacherComment
						.getList(course.vid + "", 1,
								lvComment.size(),
								Var.pageCount, lvComment.mRes);
			}
		};
		comment.setOnClick(new Sys.OnClickListener() {

			@Override
			public void run(View vi) throws Exception {
				// Posting needs a login and non-empty text. The loading dialog closes and the
				// message shows on any reply; only on success is the input dialog closed and the
				// list reloaded through initData.
				if (Var.isLogin() == false) {
					Sys.msg("请先登录!");
					return;
				}
				final DialogComment dc = new DialogComment(
						ActivityVideo.this);
				if (dc.showBlock()) {
					String cont = dc.getText();
					if (cont.length() == 0) {
						Sys.msg("内容不能为空!");
						return;
					}
					final DialogLoad dl = new DialogLoad(
							ActivityVideo.this, "发表中...");
					dl.show();
					TeacherComment.add(course.vid + "", 1,
							dc.getRank(), cont, new IDataRes() {

								@Override
								public void run(String data,
										String msg, int status) {
									dl.close();
									Sys.msg(msg);
									if (status < 0)
										return;
									dc.close();
									lvComment.initData();
								}
							});
				}

			}
		});

	}

	void initRecommend() {
		ListView lv = viewPageEx1.addListView(this);
		lv.setBackgroundColor(0xfff5f5f5);
		lvRecommend = new ListViewMore<CourseVideo>(
				Item_course_video.newListViewEx(this, lv, true, true));
		lvRecommend.emptyResId = R.layout.view_no_recomm;
		lvRecommend.onLoad = new Runnable() {

			@Override
			public void run() {
				// The offset is recommFetched rather than the list size, because onAdd drops some
				// rows.
				CourseVideo.getVideoList("", "", course.subject_id,
						course.term, course.grade_id, course.type_id,
						course.iid, recommFetched,
						Var.pageCount, lvRecommend.mRes);
			}
		};
		lvRecommend.onAdd = new Ifunc1<ArrayList<CourseVideo>>() {
			@Override
			public void run(ArrayList<CourseVideo> list) {
				// Every fetched item counts toward the offset, but only videos by other teachers
				// are kept. A page of 10 with 3 by the current teacher adds 7 rows and moves the
				// offset by 10, so the next request does not fetch those 3 again.
				recommFetched += list.size();
				for (CourseVideo cv : list) {
					if (!cv.teacher_id.equals(course.teacher_id))
						lvRecommend.lve.add(cv);
				}
				lvRecommend.update();
			}
		};
	}
}
