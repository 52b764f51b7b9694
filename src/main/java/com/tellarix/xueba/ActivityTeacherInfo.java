/*
 * Shows one teacher's profile in a three-page pager. The info page is filled once the detail
 * request returns, while the course and comment pages load only when first selected and then page
 * further on demand. The teacher id must be set through create before initView runs, because the
 * comment view and every request read tid. The loaded TeacherDetail is kept in teacher and shared
 * by the action menu, messaging, follow and unfollow, which return early or are unreachable while
 * it is still null.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.data.model.Addr;
import com.data.model.BaseComment;
import com.data.model.CourseVideo;
import com.data.model.Ele;
import com.data.model.IDataListRes;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Loca;
import com.data.model.Teacher;
import com.data.model.TeacherComment;
import com.data.model.TeacherDetail;
import com.data.model.Tutor;
import com.data.model.TutorInfo;
import com.data.model.UserFollow;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.tellarix.xueba.view.LoadMoreView;
import com.view.model.Item_course_video;
import com.view.model.Item_teach_comment;
import com.view.model.View_teacher_comment;
import com.view.model.View_teacher_info;
import com.alrebex.dialog.DialogComment;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.dialog.Dialog_find_teacher;
import com.alrebex.util.DateUtil;

import java.util.ArrayList;

public class ActivityTeacherInfo extends SysActivity
{
	@XMLid(R.id.buttonAct) View buttonAct;
	LoadMoreView moreCourse;
	ListViewEx<CourseVideo> lvCourse;
	ListViewMore<BaseComment> lvComment;
	View_teacher_comment viewComment;

	/**
	 * Starts this activity, and the callback that receives the new instance stores the teacher id
	 * on it; in the shown code this is the only place tid leaves its default of "0".
	 */
	public static void create(final Context cont, final String teacher_id)
	{
		Sys.startAct(cont, ActivityTeacherInfo.class, new Ifunc1<ActivityTeacherInfo>()
		{
			@Override
			public void run(ActivityTeacherInfo res)
			{
				res.tid = teacher_id;
			}
		});
	}

	View_teacher_info viewTeacher;
	String tid = "0";
	/**
	 * Null until TeacherDetail.getInfo succeeds; initTeacher, onAct and the message listener check
	 * it before use.
	 */
	TeacherDetail teacher = null;
	@XMLid(R.id.viewTitle) View viewTitle = null;
	@XMLid(R.id.textViewName) TextView textViewName = null;
	@XMLid(R.id.textViewMem) TextView textViewMem = null;
	@XMLid(R.id.textViewInfo) TextView textViewInfo = null;
	@XMLid(R.id.textViewPrice) TextView textViewPrice = null;
	@XMLid(R.id.textViewCourse) TextView textViewCourse = null;
	@XMLid(R.id.textViewSchoolTit) TextView textViewSchoolTit = null;
	@XMLid(R.id.textViewSchool) TextView textViewSchool = null;
	@XMLid(R.id.textViewDegree) TextView textViewDegree = null;
	@XMLid(R.id.textViewField) TextView textViewField = null;
	@XMLid(R.id.textViewloca) TextView textViewloca = null;
	@XMLid(R.id.textViewLogTime) TextView textViewLogTime = null;
	@XMLid(R.id.imageViewAvatar) ImageView imageViewAvatar = null;
	@XMLid(R.id.radioGroup1) RadioGroup radioGroup1 = null;
	@XMLid(R.id.slideView) View slideView = null;
	@XMLid(R.id.viewPageEx1) ViewPageEx viewPageEx1 = null;

	/** 发消息 */
	Sys.OnClickListener on_buttonMsg_click = new Sys.OnClickListener()
	{

		@Override
		public void run(View vi)
		{
			// Nothing happens before the detail has loaded, since the recipient name comes from
			// teacher.
			if (teacher != null)
				ActivityPeople.SendMsgBox(ActivityTeacherInfo.this, tid, teacher.user_name);
		}
	};

	/**
	 * Fills the header fields from teacher and returns early if the detail has not arrived yet.
	 */
	void initTeacher()
	{
		if (teacher == null)
			return;
		textViewName.setText(teacher.user_name);
		// 头像
		Ele.setAvatar(teacher.sex, imageViewAvatar);
		Ele.setAvatar(teacher.avatar_file, imageViewAvatar, this, teacher.uid);
		String len = Loca.getMyDistanceStr(teacher.gps_x, teacher.gps_y);
		// The line reads sex | age 岁 | sort label plus distance; id_sort must be a valid index
		// into Teacher.id_sort_str.
		textViewInfo.setText(Var.getSex(teacher.sex) + "  |  " + Global.getAge(teacher.birthday) + "岁  |  " + Teacher.id_sort_str[teacher.id_sort] + len); 

		if (teacher.is_member > 0)
		{
			textViewMem.setVisibility(View.VISIBLE);
		} else
			textViewMem.setVisibility(View.INVISIBLE);
		// mode has one slot per teaching mode, so teach_mode must be 0 or 1, and only the first
		// price seen for each mode is shown. For example, entries (mode 0, 100), (mode 0, 120) and
		// (mode 1, 150) give two lines: mode 0 at 100 and mode 1 at 150.
		boolean[] mode = new boolean[2];
		String price = "";
		String course = "";
		for (int i = 0; i < teacher.tutor_info.size(); i++)
		{
			TutorInfo ti = teacher.tutor_info.get(i);
			String newCs = Tutor.getTypeName(ti.type_id) + Tutor.getSubjectName(ti.subject_id);
			// Course names are deduplicated by a substring match on the text built so far and
			// separated by spaces.
			if (!course.contains(newCs))
				course += newCs + " ";
			if (!mode[ti.teach_mode])
			{
				mode[ti.teach_mode] = true;
				if (price.length() > 0)
					price += "\n";
				price += Teacher.mode[ti.teach_mode] + "  ￥" + ti.price + "元/小时";
			}
		}
		textViewPrice.setText(price);
		textViewCourse.setText(course);

		// University-verified teachers show their school; for others the label switches to
		// teaching years and seniority is shown instead.
		if (UserInfo.isUniversity(teacher.verified))
			textViewSchool.setText(teacher.school);
		else
		{
			textViewSchoolTit.setText("教龄：");
			textViewSchool.setText(teacher.seniority + "年");
		}
		textViewDegree.setText(Teacher.degreeStr[teacher.degree]);
		textViewField.setText(teacher.field);
		textViewloca.setText(Addr.getAddStr(teacher.province_id, teacher.city_id, teacher.district_id));
		textViewLogTime.setText(DateUtil.getTime(teacher.last_login));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_info);
		
	}

	/**
	 * Requires login and a loaded teacher, then offers a three-item menu whose positions 0, 1 and
	 * 2 map to trial lesson, private message and follow toggle. The third label reflects is_fan at
	 * the moment the menu opens.
	 */
	void onAct()
	{
		if (!Var.isLogin())
		{
			Global.msg("请先登录！");
			return;
		}

		if (teacher == null)
			return;
		String fanStr = "加关注";
		if (teacher.is_fan > 0)
			fanStr = "取消关注";
		final DialogSelect ds = new DialogSelect(this);
		ds.showArr(null, new String[] { "申请试讲", "私信", fanStr }, new Sys.OnItemClickListener()
		{
			@Override
			public void run(AdapterView<?> parent, View view, int i, long id) throws Exception
			{
				ds.dismiss();
				if (i == 0)
					findTeacher();
				else if (i == 1)
					on_buttonMsg_click.run(null);
				else if (i == 2)
				{
					// is_fan is read again on click, so the action matches the flag after any
					// earlier follow change.
					if (teacher.is_fan > 0)
						cancelFollow();
					else
						follow();
				}
			}
		});
	}

	/** 申请试讲 */
	void findTeacher()
	{
		Dialog_find_teacher df = new Dialog_find_teacher(this);
		df.tid = teacher.tid;
		df.show();
	}

	/** 加关注 */
	void follow()
	{
		// Self-follow is rejected by comparing the logged-in uid with teacher.tid parsed as a
		// long, while the request itself sends the tid field.
		if (Var.user.uid == Long.parseLong(teacher.tid))
		{
			Global.msg("不能关注自己！");
			return;
		}
		final DialogLoad dl = new DialogLoad(this, "关注中...");
		dl.show();
		UserFollow.addFollow(Var.user.uid, tid, new IDataRes()
		{

			@Override
			public void run(String data, String msg, int status)
			{
				dl.close();
				Global.msg(msg);
				// Only a non-negative status flips is_fan, so the next menu shows the opposite
				// label; the server message is shown either way.
				if (status >= 0)
					teacher.is_fan = 1;
			}
		});
	}

	/** 取消关注 */
	void cancelFollow()
	{
		final DialogLoad dl = new DialogLoad(this, "取消关注中...");
		dl.show();
		UserFollow.delFollow(Var.user.uid, tid, new IDataRes()
		{

			@Override
			public void run(String data, String msg, int status)
			{
				dl.close();
				Global.msg(msg);
				if (status >= 0)
					teacher.is_fan = 0;
			}
		});
	}

	/**
	 * Wires the listeners and builds the pager pages in a fixed order, with info at 0, courses at
	 * 1 and comments at 2, which on_viewPageEx1_selected relies on. It then requests the teacher
	 * detail.
	 */
	@Override
	protected void initView()
	{
		// Init和View的注解
		Sys.initView(this, this);
		viewPageEx1.setOnPageSelected(on_viewPageEx1_selected);
		viewTitle.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener()
		{
			
			@Override
			public void run(View view)
			{
				ActivityTeacherInfo.this.onBackPressed();
			}
		});
		buttonAct.setOnClickListener(new Sys.OnClickListener()
		{
			@Override
			public void run(View vi) throws Exception
			{
				onAct();
			}
		});
		viewTeacher = new View_teacher_info(this);

		// Built with tid, so tid must already hold the real id at this point.
		viewComment = new View_teacher_comment(this, tid);
		viewPageEx1.addViewByVi(viewTeacher.getView());
		ListView lv = viewPageEx1.addListView(this);
		lv.setBackgroundColor(0xfff5f5f5);
		// The load-more footer is attached to the course list, and tapping it fetches the next
		// page through initCourse.
		moreCourse = new LoadMoreView(lv);
		lvCourse = Item_course_video.newListViewEx(this, lv, true, false);
		moreCourse.mainView.setOnClickListener(new Sys.OnClickListener()
		{
			@Override
			public void run(View vi) throws Exception
			{
				initCourse();
			}
		});
		initComment();

		viewPageEx1.setRadio(radioGroup1, slideView);
		viewTitle.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener()
		{
			@Override
			public void run(View view)
			{
				finish();
			}
		});

		final DialogLoad dl = new DialogLoad(this);
		dl.show();

		// On failure teacher stays null, leaving the action menu and messaging inert; on success
		// the info page and the header fields are filled.
		TeacherDetail.getInfo(Var.user.uid, tid, new IDataModRes<TeacherDetail>()
		{
			public void run(TeacherDetail data, String msg, int status)
			{
				dl.close();
				if (status < 0)
					Sys.msgErr(msg);
				else
				{
					teacher = data;
					viewTeacher.showInfo(data);
					initTeacher();
				}
			}
		});
	};

	ViewPageEx.OnPageSelected on_viewPageEx1_selected = new ViewPageEx.OnPageSelected()
	{

		@Override
		public void run(int index)
		{
			// A page loads only the first time it is shown while empty; the info page at index 0
			// needs no load.
			if (index == 1)
			{
				if (lvCourse.size() == 0)
					initCourse();
			} else if (index == 2)
			{
				if (lvComment.size() == 0)
					lvComment.initData();
			}
		}
	};

	/** 初始化 评论 */
	void initComment()
	{
		// The comment view is added as a list header so it stays above the comments, and
		// emptyResId names the layout used when there are none.
		ListView lvn = viewPageEx1.addListView(this);
		lvn.setBackgroundColor(0xfff5f5f5);
		lvn.addHeaderView(viewComment.getView());

		lvComment = new ListViewMore<BaseComment>(Item_teach_comment.newListViewEx(this, lvn));
		lvComment.emptyResId = R.layout.view_no_comment;
		// 加载评论
		lvComment.onLoad = new Runnable()
		{
			@Override
			public void run()
			{
				// Each load asks for the next page starting at the current item count, with
				// results delivered to lvComment.mRes.
				TeacherComment.getList(tid, 0, lvComment.size(), Var.pageCount, lvComment.mRes);
			}
		};
		viewComment.setOnClick(new Sys.OnClickListener()
		{

			@Override
			public void run(View vi) throws Exception
			{
				if (!Var.isLogin())
					Sys.msg("请先登录!");
				else
				{
					final DialogComment dc = new DialogComment(ActivityTeacherInfo.this);
					// The text is read only when showBlock returns true, and an empty text is
					// rejected before any request is sent.
					if (dc.showBlock())
					{
						String cont = dc.getText();
						if (cont.length() == 0)
							Sys.msg("内容不能为空!");
						else
						{
							final DialogLoad dl = new DialogLoad(ActivityTeacherInfo.this, "发表中...");
							dl.show();
							TeacherComment.add(tid, 0, dc.getRank(), cont, new IDataRes()
							{

								@Override
								public void run(String data, String msg, int status)
								{
									dl.close();
									Sys.msg(msg);
									// On success the dialog closes and the comment list reloads
									// from the start so the new comment appears; on failure the
									// dialog stays open with its text.
									if (status >= 0)
									{
										dc.close();
										lvComment.initData();
									}
								}
							});
						}
					}

				}

			}
		});

	}

	/**
	 * isLoading blocks a second request while one is pending. The offset is the current item
	 * count, and a reply shorter than Var.pageCount means there are no more pages, so the footer
	 * hides. For example, with a page size of 10, a reply of 7 hides it while a reply of 10 keeps
	 * it.
	 */
	void initCourse()
	{
		if (moreCourse.isLoading)
			return;
		moreCourse.showStart();
		CourseVideo.getVideoList(tid, lvCourse.size(), Var.pageCount, new IDataListRes<CourseVideo>()
		{
			@Override
			public void run(ArrayList<CourseVideo> data, String msg, int status)
			{
				moreCourse.loadStop();
				if (status < 0)
					Sys.msgErr(msg);
				else
				{
					if (data.size() < Var.pageCount)
						moreCourse.hide();
					lvCourse.addList(data);
				}
			}
		});
	}

}
