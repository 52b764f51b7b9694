package com.alrebex.util;

/**
 * Holds every server endpoint and file location as a full URL string. Most are built by appending
 * a path to mainUrl, and imageUrl starts out equal to it. Every field is initialized once, in
 * declaration order, when the class loads. Assigning mainUrl or imageUrl later at runtime
 * therefore leaves the fields already built from them unchanged. To point the app at another
 * server, set the system property xueba.server (a root ending in "/") before the class is first used. Every service path ends in
 * "/", and mainUrl ends in "/" as well, so each path can be appended without adding a separator. A
 * caller adds query parameters or an id directly after the final slash. group_imgUrl and app_url
 * use imageUrl as their base, while the upload folders use mainUrl. This matters only if the two
 * are ever given different values. Because these fields are public and not final, any class can
 * reassign one, and that change is seen everywhere the field is read afterwards.
 */
public class HttpUtils {
	/**
	 * APP ROOT
	 */
	public static String mainUrl = System.getProperty("xueba.server", "https://www.study-app.example/");
	/**
	 * 图片的地址
	 */
	public static String imageUrl = mainUrl;
	/**
	 * 群组的图片地址
	 */
	public static String groupFile = mainUrl + "uploads/group/";

	/**
	 * 用户图片的地址
	 */
	public static String fileUrl = mainUrl + "uploads/";

	/**
	 * 帐户登录
	 */
	public static String login = mainUrl + "account/api/login/";

	/**
	 * QQ登录
	 */
	public static String qq_login = mainUrl + "account/api/qq_login/";

	/**
	 * 帐户注册
	 */
	public static String register = mainUrl + "account/api/register/";

	/**
	 * 上传用户头像
	 */
	public static String upload_avatar = mainUrl + "account/api/upload_avatar/";

	/**
	 * 反馈意见
	 */
	public static String feed_back = mainUrl + "account/api/feed_back/";

	/**
	 * 获取年级列表
	 */
	public static String grade_list = mainUrl + "explore/api/grade_list/";

	/**
	 * 获取年级科目列表
	 */
	public static String grade_subject = mainUrl + "explore/api/grade_subject_list/";

	/**
	 * 获取所有问题列表
	 */
	public static String question_list = mainUrl + "explore/api/question_list/";

	/**
	 * 获取所有话题列表
	 */
	public static String topic_list = mainUrl + "explore/api/topic_list/";

	/**
	 * 群组话题列表
	 */
	public static String group_topic_list = mainUrl + "group/api/topic_list/";

	/**
	 * 群组的回答列表
	 */
	public static String group_answer_list = mainUrl + "group/api/answer_list/";
	/**
	 * 群组的答案的评论
	 */
	public static String group_comment_list = mainUrl + "group/api/comment_list/";

	/**
	 * 查看该群组话题的信息
	 */
	public static String add_topic_view = mainUrl + "group/api/add_topic_view/";

	/**
	 * 获取问题的详细情况
	 */
	public static String question_info = mainUrl + "explore/api/question_info/";

	/**
	 * 问题捐赠
	 */
	public static String question_donation = mainUrl + "question/api/donation/";

	/**
	 * 邀请回答问题
	 */
	public static String question_invite_user = mainUrl + "question/api/invite_user/";

	/**
	 * 获取所有群的列表
	 */
	public static String group_list = mainUrl + "group/api/group_list/";

	/**
	 * 加入某个群
	 */
	public static String join_group = mainUrl + "group/api/join/";

	/**
	 * 退出某个群
	 */
	public static String exit_group = mainUrl + "group/api/exit/";

	/**
	 * 赞成某人的话题
	 */
	public static String thanks_topic = mainUrl + "group/api/agree_topic/";

	/**
	 * 获取群组话题中的图片路径
	 */
	public static String group_imgUrl = imageUrl + "uploads/topic/";

	/**
	 * 获取问题的评论
	 */
	public static String question_comment_list = mainUrl + "question/api/question_comment_list/";

	/**
	 * 获取问题回答列表
	 */
	public static String answer_list = mainUrl + "question/api/answer_list/";

	/**
	 * 获取问题回答列表的评论
	 */
	public static String answer_comment_list = mainUrl + "question/api/answer_comment_list/";

	/**
	 * 设置最佳回答
	 */
	public static String set_best_answer = mainUrl + "question/api/set_best_answer/";

	/**
	 * 获取回答详情
	 */
	public static String answer_info = mainUrl + "question/api/answer_info/";

	/**
	 * 举报
	 */
	public static String add_report = mainUrl + "question/api/add_report/";

	/**
	 * 感谢回答者
	 */
	public static String think_answer = mainUrl + "question/api/thank/";

	/**
	 * 获取问题的内容及其回答
	 */
	public static String get_ques_answ = mainUrl + "question/api/get_ques_answ/";

	/**
	 * 获取通知列表
	 */
	public static String notify_list = mainUrl + "notifications/api/notify_list/";

	/**
	 * 该通知已读
	 */
	public static String read_notify = mainUrl + "notifications/api/read_notify/";

	/**
	 * 删除通知
	 */
	public static String del_notify = mainUrl + "notifications/api/del/";

	/**
	 * 关注
	 */
	public static String follow = mainUrl + "follow/api/follow/";

	/**
	 * 取消关注
	 */
	public static String del_follow = mainUrl + "follow/api/del_follow/";

	/**
	 * 删除问题
	 */
	public static String del_question = mainUrl + "publish/api/del_question/";

	/**
	 * 修改问题
	 */
	public static String edit_question = mainUrl + "publish/api/edit_question/";

	/**
	 * 删除回答
	 */
	public static String del_answer = mainUrl + "publish/api/del_answer/";

	/**
	 * 发布评论
	 */
	public static String pub_comment = mainUrl + "publish/api/pub_comment/";

	/**
	 * 删除评论
	 */
	public static String del_comment = mainUrl + "publish/api/del_comment/";

	/**
	 * 修改回答
	 */
	public static String edit_answer = mainUrl + "publish/api/edit_answer/";

	/**
	 * 获取用户信息
	 */
	public static String user_info = mainUrl + "people/api/user_info/";

	/**
	 * 加积分
	 */
	public static String add_integral = mainUrl + "people/api/add_integral/";

	/**
	 * 设置用户的信息
	 */
	public static String set_user_info = mainUrl + "people/api/set_user_info/";

	/**
	 * 设置用户的姓名
	 */
	public static String set_name = mainUrl + "account/api/set_name/";

	/**
	 * 获取关注列表
	 */
	public static String follow_list = mainUrl + "people/api/follow_list/";

	/**
	 * 获取粉丝列表
	 */
	public static String fan_list = mainUrl + "people/api/fan_list/";

	/**
	 * 禁止人
	 */
	public static String forbidden = mainUrl + "people/api/forbidden/";

	/**
	 * 设置邀请码
	 */
	public static String set_invite_code = mainUrl + "invitation/api/set/";

	/**
	 * 使用邀请码
	 */
	public static String act_invite_code = mainUrl + "invitation/api/act/";

	/**
	 * 积分排名列表
	 */
	public static String user_rank = mainUrl + "people/api/user_rank/";

	/**
	 * 对话列表
	 */
	public static String list_dialog = mainUrl + "inbox/api/list_dialog/";

	/**
	 * 获取消息列表
	 */
	public static String list_message = mainUrl + "inbox/api/list_message/";

	/**
	 * 发消息给某人
	 */
	public static String send = mainUrl + "inbox/api/send/";

	/**
	 * 删除消息
	 */
	public static String del_inbox = mainUrl + "inbox/api/del/";

	/**
	 * 读消息
	 */
	public static String read = mainUrl + "inbox/api/read/";

	/**
	 * 获取版本信息
	 */
	public static String get_version = mainUrl + "file/api/get_version/";

	/**
	 * 更新下载链接
	 */
	public static String app_url = imageUrl + "xueba.apk";

	/**
	 * 商品列表接口
	 */
	public static String goods_list = mainUrl + "goods/api/goods_list/";

	/**
	 * 我兑换过的商品列表
	 */
	public static String user_goods_list = mainUrl + "goods/api/user_goods_list/";

	/**
	 * 兑换接口
	 */
	public static String goods_buy = mainUrl + "goods/api/buy/";

	/**
	 * 赠送的商品列表
	 */
	public static String goods_present_list = mainUrl + "goods/api/present_list/";

	/**
	 * 赠送接口
	 */
	public static String goods_present = mainUrl + "goods/api/present/";

	/**
	 * 典当接口
	 */
	public static String goods_pawn = mainUrl + "goods/api/pawn/";

	/**
	 * 获取各类型的老师(科目)
	 */
	public static String tutor_type_subject = mainUrl + "tutor/api/type_subject_list/";

	/**
	 * 获取老师列表
	 */
	public static String teacher_list = mainUrl + "tutor/api/teacher_list/";

	/**
	 * 获取老师的信息
	 */
	public static String teacher_info = mainUrl + "tutor/api/teacher_info/";

	/**
	 * 获取评论老师的列表
	 */
	public static String teacher_comment = mainUrl + "tutor/api/teacher_comment/";

	/**
	 * 评论老师
	 */
	public static String add_teacher_comment = mainUrl + "tutor/api/add_teacher_comment/";

	/**
	 * 委托老师(发布)
	 */
	public static String find_teacher = mainUrl + "tutor/api/find_teacher/";

	/**
	 * 上传老师的图片
	 */
	public static String teacher_upload = mainUrl + "tutor/api/upload_pic/";

	/**
	 * 老师验证
	 */
	public static String teacher_verify = mainUrl + "tutor/api/verify_teacher/";

	/**
	 * 课程类型列表接口
	 */

	public static String course_type_list = mainUrl + "course/api/type_list/";

	/**
	 * 获取课程的列表接口
	 */

	public static String course_info_list = mainUrl + "course/api/info_list/";

	/**
	 * 添加浏览记录课接口
	 */

	public static String course_add_record = mainUrl + "course/api/add_record/";

	/**
	 * 获取浏览记录
	 */

	public static String course_record_list = mainUrl + "course/api/record_list/";

	/**
	 * 删除用户的浏览课程记录
	 */

	public static String course_del_record = mainUrl + "course/api/del_record/";

	/**
	 * 获取推荐数据
	 */

	public static String course_recomme = mainUrl + "course/api/get_recomme/";

	/**
	 * 获取用户的收件地址信息
	 */

	public static String get_address = mainUrl + "people/api/get_address/";

	/**
	 * 设置用户的地址信息
	 */

	public static String set_address = mainUrl + "people/api/set_address/";

	/**
	 * 视频地址
	 */

	public static String video_url = mainUrl + "youku/api/youku/";

	/**
	 * 所有区域
	 */

	public static String get_all_addr = mainUrl + "people/api/get_all_addr/";

}
