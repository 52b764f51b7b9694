package com.tellarix.xueba.time;

/**
 * Reports a wheel's value change with its old and new values.
 */
public interface OnWheelChangedListener {
    /**
     * 滚动器改变时上报
     * @param wheel 滚动器
     * @param oldValue 旧值
     * @param newValue 新值
     */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
