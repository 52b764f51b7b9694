/*
 * Shared string constants: the preference keys for the notice switches that UserNoticeActivity
 * reads and toggles, keys for profile fields, and default profile values.
 */
package com.alrebex.activity.user;

public class UserPreference {
    //消息通知
    public static final String MESSAGE_NOTIFY = "message_notify";
    //保密消息
    public static final String MESSAGE_PRIVATE = "message_private";
    //声音
    public static final String MESSAGE_VOICE = "message_voice";
    /**
     * Key for the push switch, stored and toggled the same way as the three keys above.
     */
    public static final String MESSAGE_PUSH = "message_push";
    //用户可接收的班级列表刷新完毕
    public static final String GETGRADESUCESS="getgradesucess";

    /**
     * Profile keys are upper-case strings, unlike the lower-case notice keys.
     */
    public static final String USERSEX = "USERSEX";
    public static final String USERBIRTH = "USERBIRTH";
    public static final String USERCITY = "USERCITY";
    public static final String USERGRADE = "USERGRADE";
    public static final String USERINTRO = "USERINTRO";
    public static final String USERAVATAR = "USERAVATAR";

    /**
     * Default values for those profile fields; the avatar default is null rather than a URL
     * string.
     */
    public static final String Default_Sex = "保密";
    public static final String Default_Birth = "2000-1-1";
    public static final String Default_City = "北京海淀区";
    public static final String Default_Grade = "小学";
    public static final String Default_Introduce = "学霸你懂得";
    public static final String Default_Avatar_Url = null;

}
