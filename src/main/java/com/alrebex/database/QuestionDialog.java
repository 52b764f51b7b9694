/*
 * Shows a dialog with two lists, grades and courses, each backed by a DialogAdapter over
 * GradeCourse's maps. The dialog tracks the chosen positions. from must be set before the dialog
 * is first shown, because onCreate reads it to build both adapters. A grade click updates
 * gradePos; this class sets coursePos only to clear it. getGradeCourse saves both positions and,
 * when both are chosen, the chosen ids, and returns the grade name followed by the course name.
 */
package com.alrebex.database;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellarix.xueba.R;
import com.alrebex.activity.question.QuestionPreference;
import com.alrebex.util.Preference;

public class QuestionDialog extends Dialog {

	private ListView mGradeList = null;
	public ListView mCouseList = null;
	private Context mContext = null;
	public DialogAdapter courseAdapter = null;
	public DialogAdapter gradeAdapter = null;
	public int gradePos = 0;
	public int coursePos = 0;
	/**
	 * 2 makes both adapters drop their first sorted key, so every index is one lower than in the
	 * full list.
	 */
	public int from = 1;

	public QuestionDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		GradeCourse.getGradeAll();
		GradeCourse.getCourseAll();
		gradeAdapter = new DialogAdapter(mContext, false, from);
		mGradeList.setAdapter(gradeAdapter);
		courseAdapter = new DialogAdapter(mContext, true, from);
		mCouseList.setAdapter(courseAdapter);
		// The saved index refers to the full list. For example, saved 3 with from == 2 becomes 2.
		// Saved 0 with from == 2 becomes -1, so no grade is highlighted and getGradeKey returns
		// null.
		gradePos = Preference
				.getGradeCourse(mContext,
						QuestionPreference.ONE_KEY_GRADE_INDEX, 0);
		if (from == 2) {
			gradePos--;
		}
		gradeAdapter.setSelect(gradePos);
		mGradeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking any grade except the first row clears the course choice, so a
						// course must be chosen again.
						if (position != 0) {
							coursePos = -1;
							courseAdapter.setSelect(-1);
							courseAdapter.notifyDataSetInvalidated();
						}
						gradeAdapter.setSelect(position);
						gradePos = position;
						gradeAdapter.notifyDataSetInvalidated();
					}
				});
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Returns null when nothing is chosen (-1) or the position is past the list's end.
	 */
	public String getGradeKey() {
		if (gradePos >= 0 && gradePos < gradeAdapter.arrayKey.size()) {
			return gradeAdapter.arrayKey.get(gradePos);
		}
		return null;
	}

	public String getCourseKey() {
		if (coursePos >= 0 && coursePos < courseAdapter.arrayKey.size()) {
			return courseAdapter.arrayKey.get(coursePos);
		}
		return null;
	}

	/**
	 * 设置布局，对话框宽度铺满、高度为屏幕一半
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// The layout must be set before the findViewById calls below. The height is half the
		// display, for example 1920 px → 960 px.
		this.setContentView(R.layout.dialog_subject);
		android.view.WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		WindowManager m = this.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int widths = d.getWidth();
		int heights = d.getHeight();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = (int) (heights * 0.5);
		this.getWindow().setAttributes(lp);
		mGradeList = (ListView) findViewById(R.id.dialog_subject_grade);
		mCouseList = (ListView) findViewById(R.id.dialog_subject_course);
	}

	public String getGradeCourse() {
		// The course index is saved as it stands, including -1 when no course is chosen.
		Preference.saveGradeCourse(mContext,
				QuestionPreference.ONE_KEY_COURSE_INDEX, coursePos);
		// The grade index is saved as a place in the whole list; with from == 2 the adapter lacks
		// its first entry, so the index is shifted back up for onCreate to shift down again.
		Preference.saveGradeCourse(mContext,
				QuestionPreference.ONE_KEY_GRADE_INDEX, from == 2 ? gradePos + 1 : gradePos);
		String name = "";
		// Nothing is saved or named unless both a course and a grade are chosen.
		if (coursePos != -1 && gradePos != -1) {
			Preference.saveStringPreferences(mContext,
					QuestionPreference.ONE_KEY_COURSE_ID,
					courseAdapter.arrayKey.get(coursePos));
			Preference.saveStringPreferences(mContext,
					QuestionPreference.ONE_KEY_GRADE_ID,
					gradeAdapter.arrayKey.get(gradePos));
			// The names are joined with no separator. For example, grade "A" and course "B" give
			// "AB".
			name += (String) GradeCourse.getGradeAll().get(gradeAdapter.arrayKey.get(gradePos));
			name += (String) GradeCourse.getCourseAll().get(courseAdapter.arrayKey.get(coursePos));
		}
		return name;
	}

	private void doDiss() {
		this.dismiss();
	}

}
