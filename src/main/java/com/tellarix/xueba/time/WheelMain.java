package com.tellarix.xueba.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The birthday picker: year, month and day wheels in a dialog's view. It uses the first three
 * {@link WheelView}s of that view in layout order (any further ones, e.g. hour and minute, are
 * hidden), or adds three of its own when the view has none. The day wheel follows the chosen
 * month and year (28 to 31 days).
 */
public class WheelMain {
	static final int START_YEAR = 1900;
	static int END_YEAR = 2100;
	/** Screen height in pixels, set by the caller before initDateTimePicker; sizes the text. */
	public int screenheight;
	final WheelView wvYear, wvMonth, wvDay;

	public WheelMain(View view) {
		List<WheelView> found = new ArrayList<WheelView>();
		collect(view, found);
		if (found.size() < 3) {
			if (!(view instanceof ViewGroup))
				throw new IllegalArgumentException("WheelMain needs a ViewGroup");
			for (WheelView w : found)
				w.setVisibility(View.GONE);
			LinearLayout row = new LinearLayout(view.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			found.clear();
			for (int i = 0; i < 3; i++) {
				WheelView w = new WheelView(view.getContext());
				row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 4 : 3));
				found.add(w);
			}
			((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		for (int i = 3; i < found.size(); i++)
			found.get(i).setVisibility(View.GONE);
		wvYear = found.get(0);
		wvMonth = found.get(1);
		wvDay = found.get(2);
	}

	static void collect(View v, List<WheelView> out) {
		if (v instanceof WheelView)
			out.add((WheelView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The last year the year wheel offers. */
	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	/** Shows the date; month is 0-based as in Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day) {
		int textSize = screenheight > 0 ? Math.max(12, screenheight * 3 / 100) : 0;
		year = Math.max(START_YEAR, Math.min(END_YEAR, year));
		wvYear.setAdapter(new NumericAdapter(START_YEAR, END_YEAR));
		wvYear.setLabel("年");
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setAdapter(new NumericAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		wvMonth.setCurrentItem(month);
		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		updateDays();
		wvDay.setCurrentItem(day - 1);
		if (textSize > 0)
			for (WheelView w : new WheelView[] { wvYear, wvMonth, wvDay })
				w.setTextSize(textSize);
		OnWheelChangedListener follow = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(follow);
		wvMonth.addChangingListener(follow);
	}

	/** Sets the day wheel to the number of days of the chosen month, keeping the day in range. */
	void updateDays() {
		int days = new GregorianCalendar(wvYear.getCurrentItem() + START_YEAR, wvMonth.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericAdapter(1, days));
		wvDay.setCurrentItem(Math.min(day, days - 1));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%d-%02d-%02d", wvYear.getCurrentItem() + START_YEAR,
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	/** The numbers min..max as wheel items. */
	static class NumericAdapter implements WheelAdapter {
		final int min, max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getItemsCount() {
			return max - min + 1;
		}

		public String getItem(int index) {
			return index >= 0 && index < getItemsCount() ? String.valueOf(min + index) : null;
		}

		public int getMaximumLength() {
			return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
		}
	}
}
