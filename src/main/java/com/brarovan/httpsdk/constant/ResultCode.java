package com.brarovan.httpsdk.constant;

/**
 * Texts for the result codes the server answers with.
 */
public class ResultCode {

	/**
	 * Text for a result code of the JSON interfaces; "" when the code has no text of its own.
	 */
	public static String getResultText(int code) {
		switch (code) {
		case -1:
			return "数据解析失败，请稍后再试";
		case 1000:
			return "操作成功";
		case 1001:
			return "参数错误";
		case 1002:
			return "请输入正确的手机号";
		case 1003:
			return "校验失败";
		case 1006:
			return "账号不存在";
		case 1011:
		case 1012:
			return "暂无启动图";
		case 1101:
			return "密码错误";
		case 1102:
			return "账号已停用";
		case 1103:
			return "手机号码不合法";
		case 1104:
			return "原密码错误";
		case 1106:
		case 1107:
			return "您的阅读权限已到期";
		case 1108:
			return "此账号已存在";
		case 2102:
			return "验证码已失效，请重新获取";
		case 2103:
			return "验证码错误";
		case 2104:
			return "校验码请求太频繁";
		case 9999:
			return "注册人数已满";
		default:
			return "";
		}
	}

	/**
	 * Text for a failed login (the result-code of the login interfaces).
	 */
	public static String getLoginErrorText(int code) {
		switch (code) {
		case 1006:
			return "账号不存在，请先注册";
		case 1101:
			return "账号或密码错误";
		case 1102:
			return "账号已停用，请联系管理员";
		case 1106:
		case 1107:
			return "您的阅读权限已到期";
		default:
			String text = getResultText(code);
			return text.length() > 0 ? text : "登录失败，请稍后再试";
		}
	}
}
