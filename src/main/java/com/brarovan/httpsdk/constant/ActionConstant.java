package com.brarovan.httpsdk.constant;

/**
 * Session values shared by the actions and the screens. Login fills the user fields; the
 * enterprise feature flags are fixed for this build.
 */
public class ActionConstant {

	/** 服务器地址（NetUtil.mapUrl 把它映射到本机的服务） */
	public static final String SERVER_URL = "http://203.0.113.1:8002/zqswserver";

	// 当前登录用户
	public static long user_id = 0L;
	public static String phone_number = "";
	public static String login_token = "";
	public static String pwd = "";
	public static String user_name = "";
	public static String imsi = "";

	// 云信账号
	public static String nim_accid = "";
	public static String nim_token = "";
	public static String nim_key_team = "";

	// 企业配置，空值时 AppConfig 使用默认值
	public static String enterprise_number = "";
	public static String enterprise_name = "";
	public static String appName = "企业阅读";
	public static String aboutadv = "";
	public static String msg = "";
	public static String msg_notice = "";
	public static String msg_system = "";
	public static String group = "";
	public static int versionCode = 1;

	/** "true" 时显示注册入口 */
	public static String regist_show = "true";
	/** "true" 时显示企业卡激活入口 */
	public static String ecard_show = "true";
	/** "true" 时登录前先查询账号所属的企业 */
	public static String isMultiEnterprise = "true";
}
