package com.data.model;

/**
 * 话题 推送 json
 */
public class TopicNotify {
	/**
	 * Topic id that the pushed message refers to.
	 */
	public String tid = "0";// 主题ID
	public String content = "";
}
