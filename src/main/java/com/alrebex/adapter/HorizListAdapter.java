/*
 * Backs a horizontal row of reward choices: each cell shows a label from mData, and the selected
 * position picks the highlighted cell and indexes offerData for the reward value. setSelectPos
 * raises the selection to a minimum when the grade name, looked up by GradeCourse from a numeric
 * id string, contains "小", "初" or "高".
 */
package com.alrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.xueba.R;
import com.alrebex.database.GradeCourse;

/*
 * 展示水平的grid布局。
 */
public class HorizListAdapter extends BaseAdapter {

	/**
	 * Reward values by position; getIntegral indexes this with selectPos, so a selection must stay
	 * below eight.
	 */
	private int[] offerData = new int[] { 1, 2, 3, 5, 10, 20, 30, 40 };
	/* 选择的悬赏的position */
	private int selectPos = -1;
	private Context mContext = null;
	private int mLayout = 0;
	private String[] mData = null;

	public HorizListAdapter(Context context, int resource, String[] objects) {
		mContext = context;
		mLayout = resource;
		mData = objects;
	}

	public int getIntegral() {
		if (selectPos > -1) {
			return offerData[selectPos];
		} else {
			return 0;
		}
	}

	/**
	 * Checks run in order and the first match wins. Example: a name with "初" and position 0 gives
	 * 1, while position 3 stays 3; "小" only turns -1 into 0. A non-numeric grade makes parseInt
	 * throw.
	 */
	public void setSelectPos(int position, String grade) {
		int gradeId = Integer.parseInt(grade);
		String gName = GradeCourse.getGradeName(gradeId);
		if (gName != null && gName.length() > 0) {
			if (gName.contains("小") && position < 0) {
				selectPos = 0;
				return;
			}
			if (gName.contains("初") && position <= 0) {
				selectPos = 1;
				return;
			}
			if (gName.contains("高") && position <= 1) {
				selectPos = 2;
				return;
			}
		}
		selectPos = position;
	}

	// 当被提问书时，添加不能选择的悬赏位置
	public void setSelectPos(String grade) {
		int gradeId = Integer.parseInt(grade);
		String gName = GradeCourse.getGradeName(gradeId);
		if (gName != null && gName.length() > 0) {
			if (gName.contains("小") && selectPos < 0) {
				selectPos = 0;
				return;
			}
			if (gName.contains("初") && selectPos <= 0) {
				selectPos = 1;
				return;
			}
			if (gName.contains("高") && selectPos <= 1) {
				selectPos = 2;
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public String getItem(int postion) {
		return mData[postion];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.linear = (LinearLayout) convertView.findViewById(R.id.horizon_linear);
			holder.offerText = (TextView) convertView
					.findViewById(R.id.horizon_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set colour and background, so a recycled cell never keeps an earlier
		// highlight.
		if (selectPos == position) {
			holder.offerText.setTextColor(mContext.getResources().getColor(R.color.gray_white));
			holder.linear.setBackgroundResource(R.drawable.other_color_retangle);
		} else {
			holder.linear.setBackgroundResource(R.drawable.white_rectangle);
			holder.offerText.setTextColor(mContext.getResources().getColor(R.color.common_green));
		}
		holder.offerText.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView offerText;
		LinearLayout linear;
	}
}
