package com.alrebex.util;

import java.util.regex.Pattern;

/** String checks used by the registration and profile screens. */
public class StrUtil {
	/**
	 * The domain needs at least one dot, and its last part needs two or more letters.
	 */
	static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** True for null, "" or text made only of white space. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True for an address of the form name@host.tld, with no spaces (the text is sent as typed). */
	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
