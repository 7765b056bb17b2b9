// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// hands NOS transfer states and progress to the NosServiceObserve observers.
package com.netease.nimlib.g;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

public class b {
    /** Transfer state changed. */
    public static void a(NosTransferInfo info) {
        NimCloud.nosStatusObservers.notify(info);
    }

    /** Transfer progress of the file with this key (URL or path). */
    public static void b(String key, long transferred, long total) {
        NimCloud.nosProgressObservers.notify(new NosTransferProgress(key, transferred, total));
    }
}
