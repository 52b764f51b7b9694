package com.alrebex.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the lists and dialogs. Every time the app gets from its server is in epoch
 * seconds; a time of 0 or less means "unknown" and shows as "".
 */
public class DateUtil {

	/** Parses text in the given SimpleDateFormat pattern (leniently, so "2000-1-1" passes "yyyy-MM-dd"); null if it does not parse. */
	public static Date getDateByFormat(String text, String fmt) {
		if (text == null)
			return null;
		try {
			// Locale.CHINA fixes the digits and names used, whatever the device's language.
			return new SimpleDateFormat(fmt, Locale.CHINA).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Absolute time, e.g. "2015-03-08 14:05". */
	public static String getTime(long seconds) {
		return seconds <= 0 ? "" : format("yyyy-MM-dd HH:mm", seconds);
	}

	/** Relative time for posts and comments: 刚刚, 5分钟前, 3小时前, 昨天 14:05, 3月8日 14:05, 2014年3月8日. */
	public static void setTime(TextView tv, long seconds) {
		tv.setText(relative(seconds, System.currentTimeMillis()));
	}

	/** Time of a conversation's latest message: 14:05 today, 昨天, 3月8日, 2014年3月8日. */
	public static void setCurrentTime(TextView tv, long seconds) {
		tv.setText(dayTime(seconds, System.currentTimeMillis()));
	}

	static String relative(long seconds, long nowMs) {
		if (seconds <= 0)
			return "";
		long diff = nowMs / 1000 - seconds;
		if (diff < 60)
			return "刚刚"; // also a time slightly ahead of this device's clock
		if (diff < 3600)
			return diff / 60 + "分钟前";
		// Under 24 hours always shows as hours ago, even across midnight. From 24 hours on,
		// calendar days decide.
		if (diff < 24 * 3600)
			return diff / 3600 + "小时前";
		// Here the time is at least 24 hours back. A count of 1, e.g. 25 hours spanning one
		// midnight, shows as 昨天.
		int days = daysBefore(seconds, nowMs);
		if (days == 1)
			return "昨天 " + format("HH:mm", seconds);
		if (sameYear(seconds, nowMs))
			return format("M月d日 HH:mm", seconds);
		return format("yyyy年M月d日", seconds);
	}

	static String dayTime(long seconds, long nowMs) {
		if (seconds <= 0)
			return "";
		int days = daysBefore(seconds, nowMs);
		// A day later than today, when the device clock is behind, also shows only the time.
		if (days <= 0)
			return format("HH:mm", seconds);
		if (days == 1)
			return "昨天";
		if (sameYear(seconds, nowMs))
			return format("M月d日", seconds);
		return format("yyyy年M月d日", seconds);
	}

	static String format(String fmt, long seconds) {
		// Seconds become milliseconds, and the text uses the device's time zone.
		return new SimpleDateFormat(fmt, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** Calendar days from the time's day to today (0 = today, 1 = yesterday, negative = a later day). */
	static int daysBefore(long seconds, long nowMs) {
		Calendar then = startOfDay(seconds * 1000), now = startOfDay(nowMs);
		// Rounding absorbs a 23- or 25-hour day at a daylight-saving change.
		return (int) Math.round((now.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
	}

	static boolean sameYear(long seconds, long nowMs) {
		return startOfDay(seconds * 1000).get(Calendar.YEAR) == startOfDay(nowMs).get(Calendar.YEAR);
	}

	static Calendar startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
