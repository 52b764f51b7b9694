package com.tellarix.xueba.time;

/**
 * Reports when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener {
    /**
     * 用户开始滚动
     * @param wheel 滚动器
     */
	void onScrollingStarted(WheelView wheel);

    /**
     * 用户完成滚动
     * @param wheel 滚动器
     */
	void onScrollingFinished(WheelView wheel);
}
