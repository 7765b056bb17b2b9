package com.netease.nimlib.b.e;

import com.netease.nimlib.g.j;
import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;

/**
 * Upload callback of e.upload: reports progress and state of the transfer and commits the
 * transaction with the file's URL, or with the error code when the upload fails.
 */
final class e$3 implements com.netease.nimlib.j.a.b.b {

    final NosTransferInfo val$a;
    final j val$b;

    e$3(e host, NosTransferInfo info, j transaction) {
        val$a = info;
        val$b = transaction;
    }

    @Override
    public final void a(long transferred, long total) {
        com.netease.nimlib.g.b.b(val$a.getPath(), transferred, total);
    }

    @Override
    public final void a(String url) {
        val$a.setUrl(url);
        val$a.setStatus(NosTransferStatus.transferred);
        com.netease.nimlib.g.b.a(val$a);
        val$b.b(url).a();
    }

    @Override
    public final void a(int code) {
        val$a.setStatus(NosTransferStatus.fail);
        com.netease.nimlib.g.b.a(val$a);
        val$b.a(code).a();
    }

    @Override
    public final void a() {
        val$a.setStatus(NosTransferStatus.fail);
        com.netease.nimlib.g.b.a(val$a);
    }
}
