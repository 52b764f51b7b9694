/*
 * Serves as a list adapter over the keys of one of GradeCourse's shared maps: the course map when
 * type is true, the grade map otherwise. The keys are copied and sorted once, in the constructor.
 * Each row's text is looked up in the map by key each time the row is drawn. The row at index
 * select is highlighted.
 */
package com.alrebex.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellarix.xueba.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DialogAdapter extends BaseAdapter {

	/**
	 * Holds map keys, not display names; QuestionDialog reads it directly to turn a list position
	 * into a key.
	 */
	public ArrayList<String> arrayKey = null;
	private LayoutInflater inflater = null;
	/**
	 * -1 means no row is highlighted.
	 */
	private int select = -1;
	private boolean type = false;

	public DialogAdapter(Context context, boolean type, int from) {
		arrayKey = new ArrayList<String>();
		this.type = type;
		Object[] key_arr;
		if (type) {
			key_arr = GradeCourse.getCourseAll().keySet().toArray();
			// Keys sort as strings, not as numbers. For example, "0", "2", "10" become "0", "10",
			// "2", and that becomes the on-screen order.
			Arrays.sort(key_arr);
			for (Object key : key_arr) {
				String value = (String) GradeCourse.getCourseAll().get(key);
				arrayKey.add((String) key);
			}
			// With from == 2 the first sorted key is dropped, which for non-negative numeric keys
			// is the "0" catch-all entry. The drop happens only if another entry remains.
			if (from == 2 && arrayKey.size() > 1) {
				arrayKey.remove(0);
			}
		} else {
			key_arr = GradeCourse.getGradeAll().keySet().toArray();
			Arrays.sort(key_arr);
			for (Object key : key_arr) {
				String value = (String) GradeCourse.getGradeAll().get(key);
				arrayKey.add((String) key);
			}
			if (from == 2 && arrayKey.size() > 1) {
				arrayKey.remove(0);
			}
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not redraw the list; the caller must then call notifyDataSetInvalidated, as
	 * QuestionDialog does.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public int getCount() {
		if (type) {
			return arrayKey.size();
		} else {
			return arrayKey.size();
		}
	}

	@Override
	public String getItem(int position) {
		if (type) {
			return arrayKey.get(position);
		} else {
			return arrayKey.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.common_item_grade_select_dialog_grade, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.ask_tv_grade_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (type) {
			viewHolder.title.setText((String) GradeCourse.getCourseAll()
					.get(arrayKey.get(position)));
		} else {
			viewHolder.title.setText((String) GradeCourse.getGradeAll()
					.get(arrayKey.get(position)));
		}
		// Both branches set a background, so a recycled row that was highlighted before is
		// cleared.
		if (position == select) {
			convertView.setBackgroundResource(R.color.homework_common);
		} else {
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}

}
