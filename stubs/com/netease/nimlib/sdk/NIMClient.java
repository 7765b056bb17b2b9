// Stand-in for NetEase NIM SDK (网易云信) public API: the SDK entry. The services work in memory
// on com.netease.nimlib.cloud.NimCloud; NosService is the project's own com.netease.nimlib.b.e.e.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.cloud.Services;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.nos.NosService;

public class NIMClient {
    private static final Services SERVICES = new Services();
    private static final NosService NOS = new com.netease.nimlib.b.e.e();

    /**
     * Called once by the Application: keeps the context for notifications and, with saved login
     * info, logs in at once.
     */
    public static void init(Context context, LoginInfo loginInfo, StatusBarNotificationConfig config) {
        NimCloud.setContext(context);
        NimCloud.setNotificationConfig(config);
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz == NosService.class) {
            return clazz.cast(NOS);
        }
        if (clazz.isInstance(SERVICES)) {
            return clazz.cast(SERVICES);
        }
        throw new IllegalArgumentException("no such service: " + clazz.getName());
    }

    public static StatusCode getStatus() {
        return NimCloud.status();
    }

    /** Status bar notifications for received messages on or off. */
    public static void toggleNotification(boolean on) {
        NimCloud.setNotification(on);
    }

    public static void updateStrings(NimStrings strings) {
        NimCloud.setStrings(strings);
    }
}
