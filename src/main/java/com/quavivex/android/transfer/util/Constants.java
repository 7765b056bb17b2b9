package com.quavivex.android.transfer.util;

/**
 * 无线传书的设置
 */
public class Constants {

	/** 上传的文件保存到的目录（以 / 结尾），由传书页面设定 */
	public static String UPLOAD_DIR;
}
