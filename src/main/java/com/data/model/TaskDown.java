/*
 * Plain data holder with only string fields, each starting as an empty string; nothing in this
 * class reads or changes them.
 */
package com.data.model;

public class TaskDown
{
    public String icon = "";// 图标URL
    public String text = "";// 任务的文本
    public String cate = "";// 分类显示
    public String task_count = "";// 任务总数
    public String pack_name = "";// 包名
    public String number = "";
    public String ver = "";// 版本
    public String size = "";// 下载大小
    public String share_number = "";
    public String all_down_count = "";
    public String name = "";// 应用名称
    public String money = "";
    public String description = "";// App详情描述
    public String setup_tips = "";// 安装引导
    public String thumbnail = "";

}
