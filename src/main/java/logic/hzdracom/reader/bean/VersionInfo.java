package logic.hzdracom.reader.bean;

/**
 * 新版本信息。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class VersionInfo {

	/** 版本名称（显示用） */
	public String versionCode;
	/** 版本号，与当前安装包的版本号比较 */
	public int versionCode2;
	/** 是否有新版本 */
	public boolean hasNewVersion;
	/** 是否强制升级 */
	public boolean isForce;
	/** 安装包下载地址 */
	public String fileUrl;
	/** 安装包大小（M） */
	public String sizeInfo;
	/** 更新说明 */
	public String descInfo;
}
