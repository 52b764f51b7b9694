package com.jalvero;

/**
 * Selects which ad list a request fetches.
 */
public enum AdType {
	
	
	ADLIST, //获取广告列表
	ADSIGNTASKLIST,
	ADTIMETASKLIST, //获取时长广告列表
	ADINSTALLTASKLIST //获取安装广告列表
	
}
