package com.data.model;

/**
 * Plain data holder. Every string field defaults to "", so none is null after construction.
 */
public class TaskDeep
{
    public String icon = "";// 图标URL
    public String text = "";// 任务的文本
    public String cate = "";// 分类显示
    public String pack_name = "";// 包名
    public String number = "";
    public String ver = "";// 版本
    public String size = "";// 下载大小
    public String name = "";// 应用名称
    public String task_id = "";// 任务编号
    public int task_type = 0;
    public String due_date = "";
}
