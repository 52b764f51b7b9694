/*
 * Shared integer codes for load outcomes, footer-view actions and image-picking requests, plus one
 * helper that turns an image URL into its large-image form by cutting the file name's prefix up to
 * its last underscore.
 */
package com.alrebex.util;

public class MainUtils {
	/**
	 * 接口请求失败
	 */
	public static final int INTERNET_FAILURE = -1;

	/**
	 * 加载成功
	 */
	public static final int LOAD_SUCCESS = 1;
	/**
	 * 加载更多信息成功
	 */
	public static final int LOAD_MORE_SUCCESS = 3;
	/**
	 * 已经加载了所有的信息
	 */
	public static final int NO_MORE_INFO = 4;
	/**
	 * 加载最新的信息
	 */
	public static final int LOAD_NEW_INFO = 5;
	/**
	 * 初始化的时候加载信息
	 */
	public static final int INIT_LOAD_INFO = 6;

	/**
	 * 从后台恢复
	 */
	public static final int LOAD_RESUM_INFO = 7;

	/**
	 * 加载网络失败
	 */
	public static final int LOAD_NETWORK_FAILED = 8;

	/**
	 * 初始化加载失败
	 */
	public static final int INIT_LOAD_FAILED = 9;

	// 发表评论
	public static final int COMMENT = 0xc8;
	// 拍照的时候的裁剪
	public static final int CAMERA_CROP_DATA = 0xbce;
	// Gallery的时候的裁剪数据
	public static final int PHOTO_PICKED_WITH_DATA = 0xbcd;

	// 添加footView
	public static final int ADD_FOOT_VIEW = 0x6a;
	// 清除footView
	public static final int REMOVE_FOOT_VIEW = 0x69;
	// 显示footView
	public static final int DISPLAY_FOOT_VIEW = 0x6b;
	// 隐藏footView
	public static final int UNDISPLAY_FOOT_VIEW = 0x6c;

	// 选择头像的时候的这个参数
	public static final int SETTINGAVATAR = 0xbcf;

	// 照相机返回的数据
	public static final int CAMERA_WITH_DATA = 0xbcf;

	/**
	 * 获取大图片：去掉文件名中最后一个"_"及之前的前缀
	 */
	public static String bigImageUrl(String imgUrl) {
		if (imgUrl == null) {
			return null;
		}
		int pos = imgUrl.lastIndexOf("/");
		// Example: "a/b/x_y.jpg" gives pos 3 and start 5, so the result is "a/b/y.jpg".
		int start = imgUrl.lastIndexOf("_");
		// 文件名中没有"_"时保留原文件名
		if (start < pos) {
			start = pos;
		}
		StringBuilder sb = new StringBuilder();
		// With no slash, pos is -1, so the kept prefix is empty.
		String fileUrl = imgUrl.substring(0, pos + 1);
		sb.append(fileUrl);
		sb.append(imgUrl.substring(start + 1));
		return sb.toString();
	}

}
