/*
 * Callback pair that SelectDialog calls, one method per button, just before it closes.
 */
package com.alrebex.dialog;

public interface SelectDialogListener {
	/**
	 * 确定
	 */
	public abstract void OnOk();
	/**
	 * 取消
	 */
	public abstract void OnCancel();
}
