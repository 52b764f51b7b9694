package com.tellarix.xueba.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Checks text against a date pattern. */
public class JudgeDate {
	/** True when the whole text is a real date in the SimpleDateFormat pattern (no 2月30日). */
	public static boolean isDate(String text, String fmt) {
		if (text == null || fmt == null)
			return false;
		SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.CHINA);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		try {
			return f.parse(text, pos) != null && pos.getIndex() == text.length();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
