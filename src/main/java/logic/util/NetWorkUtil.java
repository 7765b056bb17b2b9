/*
 * Reports connectivity of the active network. Both public checks go through getActiveNetworkInfo,
 * which gives null for a null context or a missing service, and both treat null as not connected.
 */
package logic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是否是WiFi
     */
    public static boolean isWiFiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so a device whose connected active network is cellular
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
