/*
 * Supplies fixed app-wide settings as static getters, most returning literals or values from
 * DefaultConsts. Several getters prefer a value carried by ActionConstant and fall back to a
 * built-in default when Utils.isEmpty reports it empty. The three show flags are parsed from
 * ActionConstant strings. getVersionName asks the PackageManager for the installed version name,
 * and getClientType builds on it.
 */
package logic.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brarovan.httpsdk.constant.ActionConstant;

import logic.hzdracom.reader.data.DefaultConsts;

public class AppConfig {

    public static final boolean isDebug = false;
    public static String defaultApkFileName = "ZQSW_Android";

    public static int getCurApkVersion() {
        return DefaultConsts.version;
    }

    public static String getSvnVersion() {
        return "4012";
    }

    public static String getPackageName() {
        return "com.norsavik.android.sfreader10000916";
    }

    public static String getEnterpriseId() {
        // The enterprise id falls back to DefaultConsts.enterprise_num when ActionConstant carries
        // none.
        return Utils.isEmpty(ActionConstant.enterprise_number) ? DefaultConsts.enterprise_num
                : ActionConstant.enterprise_number;
    }

    public static String getEnterpriseName() {
        // An empty enterprise name falls back to the app name, so in that case both getters return
        // the same text.
        return Utils.isEmpty(ActionConstant.enterprise_name) ? getAppName()
                : ActionConstant.enterprise_name;
    }

    public static String getAppName() {
        return ActionConstant.appName;
    }

    public static String getAboutAdv() {
        return Utils.isEmpty(ActionConstant.aboutadv) ? "助力全民阅读 构建学习型组织"
                : ActionConstant.aboutadv;
    }

    public static int getVersionCode() {
        return ActionConstant.versionCode;
    }

    public static String getMsg() {
        return Utils.isEmpty(ActionConstant.msg) ? "消息" : ActionConstant.msg;

    }

    public static String getMsgNotice() {
        return Utils.isEmpty(ActionConstant.msg_notice) ? "通知消息"
                : ActionConstant.msg_notice;
    }

    public static String getMsgSystem() {
        return Utils.isEmpty(ActionConstant.msg_system) ? "系统消息"
                : ActionConstant.msg_system;

    }

    public static String getGroup() {
        return Utils.isEmpty(ActionConstant.group) ? "zqsw"
                : ActionConstant.group;
    }

    public static boolean getRegistShow() {
        // Only the exact, case-sensitive string "true" turns this flag on, and the same holds for
        // the next two flags; "True" or "1" give false.
        if (ActionConstant.regist_show.equals("true"))
            return true;
        return false;
    }

    public static boolean getEcardShow() {
        if (ActionConstant.ecard_show.equals("true"))
            return true;
        return false;
    }

    public static boolean isMultiEnterprise() {
        if (ActionConstant.isMultiEnterprise.equals("true"))
            return true;
        return false;
    }

    public static String getVersionType() {
        return "2";
    }

    /**
     * SDcardUtil.HOME_dir takes this value, so it names the app's root folder under the main
     * storage path; the trailing slash is part of it.
     */
    public static String getHomeFilePath() {
        return "zqswreader/";
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    public static String getKeyChannelType() {
        return DefaultConsts.key_channeltype;
    }

    public static String getServerPath() {
        // The two string literals compared are identical, so this always returns the first label.
        return "http://203.0.113.1:8002/zqswserver".equals("http://203.0.113.1:8002/zqswserver") ? "商用"
                : "商测";
    }

    public static String getVersionName(Context context) {
        PackageInfo pi;
        // "1.0.0" is what callers get when the package lookup throws; the error is only printed.
        String versionName = "1.0.0";
        try {
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getClientType(Context context) {
        // For a versionName of "2.3.1" this gives "android_2.3.1".
        return "android" + "_" + AppConfig.getVersionName(context);
    }

}
