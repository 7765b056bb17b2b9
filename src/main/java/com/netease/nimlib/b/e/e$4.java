/*
 * Callback for one download from e.download that mirrors each event onto the shared
 * NosTransferInfo: a() sets transferring, b() transferred, and c() and d() fail, each then passing
 * the info to com.netease.nimlib.g.b.a. Only b() and c() also act on the transaction, through
 * b(null) and a(415).
 */
package com.netease.nimlib.b.e;

import com.netease.nimlib.g.j;
import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;

final class e$4 implements com.netease.nimlib.j.a.a.e {

    final NosTransferInfo val$a;
    final j val$b;
    final String val$c;

    /**
     * Total size stored by b(long); it stays 0 until that call, so any earlier a(long) report
     * carries a total of 0.
     */
    private long e_3;

    e$4(e host, NosTransferInfo info, j transaction, String url) {
        val$a = info;
        val$b = transaction;
        val$c = url;
    }

    @Override
    public final void a(long byteCount) {
        com.netease.nimlib.g.b.b(val$c, byteCount, e_3);
    }

    @Override
    public final void b(long totalBytes) {
        e_3 = totalBytes;
    }

    @Override
    public final void a() {
        val$a.setStatus(NosTransferStatus.transferring);
        com.netease.nimlib.g.b.a(val$a);
    }

    @Override
    public final void b() {
        val$a.setStatus(NosTransferStatus.transferred);
        com.netease.nimlib.g.b.a(val$a);
        val$b.b(null).a();
    }

    @Override
    public final void c() {
        val$a.setStatus(NosTransferStatus.fail);
        com.netease.nimlib.g.b.a(val$a);
        if (val$b != null) {
            val$b.a(415).a();
        }
    }

    @Override
    public final void d() {
        val$a.setStatus(NosTransferStatus.fail);
        com.netease.nimlib.g.b.a(val$a);
    }
}
