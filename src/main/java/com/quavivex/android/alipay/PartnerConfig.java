/*
 * Holds Alipay order settings (partner, seller, subject, body, signing keys, plugin file, app id)
 * and builds the server notification address for each kind of purchase. Each getter reads
 * HttpConnect.checkServerUrl() on every call, appends the shared alipayRecharge path with its own
 * actionType, stores that template in a private static field, then fills its %s slots with
 * String.format.
 */
package com.quavivex.android.alipay;

import com.quavivex.android.sfreader.net.HttpConnect;

/**
 * 支付宝配置文件
 */
public class PartnerConfig {
	// 合作者身份ID
	public static final String PARTNER = "YOUR_PARTNER_ID";

	// 卖家支付宝账号
	public static final String SELLER = "YOUR_PARTNER_ID";

	// 商品详情：可空
	public static String BODY = "天翼阅读阅点充值";

	// 商品名称
	public static String SUBJECT = "阅点充值";

	// ***********签名与验证***************
	public static String key = "YOUR_MD5_KEY";

	// 商户的私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	// 支付宝的公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDXmZMJQrkoOm4QvKUOmBZGf1+cuSlSz2ugEWrQ "
			+ "CG28kWO4dlTPh4l0ITxqg4GFzgPTJ7S36gcEeh7ZSt47NfT/jjRinSUKmSfUXM0LY+z+IQY2IAqY "
			+ "h2MM4EkxMhEW/b3hSvjwW397qP2xkLSy3jLMwiOtZRP5BJ75cdWLCUBypwIDAQAB";

	/**
	 * Templates holding %s slots; each is overwritten by its getter on every call and read nowhere
	 * else.
	 */
	private static String RECHARGE_NOTIFY_URL;
	// 购买书籍
	private static String BUY_BOOK_NOTIFY_URL ;
	// 购买章节
	private static String BUY_CHAPTERS_NOTIFY_URL ;
	// 购买包月
	private static String BUY_MONTH_PACKAGE_URL ;
	//支付宝插件名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
	//阿里支付应用id
	public static final String APPID = "YOUR_APP_ID";
	
	public static final String ALI_PAY_TYPE_RECHARGE = "ALI_PAY_TYPE_RECHARGE";
	public static final String ALI_PAY_TYPE_BOOK = "ALI_PAY_TYPE_BOOK";
	public static final String ALI_PAY_TYPE_CHAPTERS = "ALI_PAY_TYPE_CHAPTERS";
	public static final String ALI_PAY_TYPE_MONTH_PACKAGE = "ALI_PAY_TYPE_MONTH_PACKAGE";

	/**
	 * actionType=2 marks a book purchase; slots fill in the order userAccount, clientVersion,
	 * qdid, orderId, so u1, 3.0, 7, 99 give
	 * ...actionType=2&userAccount=u1&version=1&clientVersion=3.0&qdid=7&orderId=99, with the
	 * values inserted unescaped.
	 */
	public static String getBuyBookNotifyUrl(String userAccount, String clientVersion, String qdid, String orderId) {
		BUY_BOOK_NOTIFY_URL = HttpConnect.checkServerUrl()
				+ "/portalapi/alipayRecharge?actionType=2&userAccount=%s&version=1&clientVersion=%s&qdid=%s&orderId=%s";
		return String.format(BUY_BOOK_NOTIFY_URL, userAccount, clientVersion, qdid, orderId);
	}

	/**
	 * Chapter purchases use actionType=3 with the same slot order as the book address.
	 */
	public static String getBuyChaptersNotifyUrl(String userAccount, String clientVersion, String qdid, String orderId) {
		BUY_CHAPTERS_NOTIFY_URL = HttpConnect.checkServerUrl()
				+ "/portalapi/alipayRecharge?actionType=3&userAccount=%s&version=1&clientVersion=%s&qdid=%s&orderId=%s";
		return String.format(BUY_CHAPTERS_NOTIFY_URL, userAccount, clientVersion, qdid, orderId);
	}

	/**
	 * Monthly packages use actionType=4 with the same slot order as the book address.
	 */
	public static String getBuyMonthPackageNotifyUrl(String userAccount, String clientVersion, String qdid,
			String orderId) {
		BUY_MONTH_PACKAGE_URL = HttpConnect.checkServerUrl()
				+ "/portalapi/alipayRecharge?actionType=4&userAccount=%s&version=1&clientVersion=%s&qdid=%s&orderId=%s";
		return String.format(BUY_MONTH_PACKAGE_URL, userAccount, clientVersion, qdid, orderId);
	}

	/**
	 * Recharge uses actionType=1 and fills only userAccount, carrying no clientVersion, qdid or
	 * orderId.
	 */
	public static String getRechargeNotifyUrl(String userAccount) {
		RECHARGE_NOTIFY_URL = HttpConnect.checkServerUrl() + "/portalapi/alipayRecharge?actionType=1&userAccount=%s&version=1";
		return String.format(RECHARGE_NOTIFY_URL, userAccount);
	}
}
