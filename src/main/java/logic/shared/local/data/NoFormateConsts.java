package logic.shared.local.data;

/**
 * Build constants of this client: the enterprise it belongs to, its version code and the channel
 * name of its installer.
 */
public class NoFormateConsts
{
	/** 默认企业编号（未选择企业时使用） */
	public static String enterprise_num = "10000916";
	/** 客户端版本号，与服务器返回的 versionCode2 比较 */
	public static int version = 1;
	/** 渠道类型，也用作安装包文件名的前缀 */
	public static String key_channeltype = "ZQSW_Android";
}
