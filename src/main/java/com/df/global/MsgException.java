package com.df.global;

/**
 * An error with a text for the user (mInfo, also the message) and, apart from it, what is only
 * logged: a detail string and the cause (mOther). Sys.logErr shows mInfo and logs both.
 */
public class MsgException extends Exception {
	private static final long serialVersionUID = 1L;
	/** The text shown to the user. */
	public String mInfo;
	/** Details for the log only, such as a response code or a file name. */
	public String mDetail;
	/** The error behind this one, logged through Sys.getErrorInfo. */
	public Throwable mOther;

	public MsgException(String info) {
		this(info, null, null);
	}

	public MsgException(String info, String detail) {
		this(info, null, detail);
	}

	public MsgException(String info, Exception cause) {
		this(info, cause, null);
	}

	public MsgException(String info, Exception cause, String detail) {
		super(info, cause);
		mInfo = info;
		mDetail = detail;
		// The same Throwable as getCause(), also kept as a field.
		mOther = cause;
	}

	/** The log line (Sys.getErrorInfo) carries the detail too; getMessage stays the user text. */
	@Override
	public String toString() {
		// E.g. detail "404" adds " [404]" after the class name and the user text.
		return mDetail == null ? super.toString() : super.toString() + " [" + mDetail + "]";
	}
}
