/*
 * Implements NosService upload and download, each tracking a NosTransferInfo and returning an
 * AbortableFuture built on com.netease.nimlib.g.g. upload posts the info as transferring to
 * com.netease.nimlib.g.b.a, then passes the path, md5, the transaction from b() and an e$3
 * listener to a_2.a(). download builds a full URL and appends thumbnail parameters when asked. It
 * then hands a d host carrying an e$4 listener to f.a(). Each future's abort gives the same task
 * or host back to those objects.
 */
package com.netease.nimlib.b.e;

import android.text.TextUtils;

import com.netease.nimlib.g.j;
import com.netease.nimlib.j.a.b.a_2;
import com.netease.nimlib.q.l;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;

import java.io.File;

/**
 * Nos 文件上传/下载服务实现
 */
public class e extends com.netease.nimlib.g.i implements NosService {

    @Override
    public AbortableFuture upload(File file, String extension) {
        final NosTransferInfo info = new NosTransferInfo();
        info.setPath(file.getPath());
        info.setSize(file.length());
        info.setTransferType(NosTransferInfo.TransferType.UPLOAD);
        // A null or empty extension falls back to the value l.a derives from the file name.
        if (TextUtils.isEmpty(extension)) {
            info.setExtension(l.a(file.getName()));
        } else {
            info.setExtension(extension);
        }
        final j transaction = b();
        info.setStatus(NosTransferStatus.transferring);
        com.netease.nimlib.g.b.a(info);
        final Runnable task = com.netease.nimlib.j.a.b.a_2.a().a(info.getPath(), info.getMd5(), transaction, new e$3(this, info, transaction));
        return new com.netease.nimlib.g.g<Runnable>(task) {
            @Override
            public final boolean abort() {
                a_2.a().a(task);
                // abort always reports false, whatever the call above did.
                return false;
            }
        };
    }

    @Override
    public AbortableFuture<Void> download(String url, NosThumbParam thumbParam, String path) {
        final NosTransferInfo info = new NosTransferInfo();
        info.setUrl(url);
        info.setPath(path);
        info.setTransferType(NosTransferInfo.TransferType.DOWNLOAD);
        final j transaction = b();
        String fullUrl = com.netease.nimlib.j.a.c.c.a(info.getUrl(), com.netease.nimlib.d.c.e());
        final String savePath = info.getPath();
        com.netease.nimlib.j.a.a.d host = null;
        // If either the resolved URL or the save path is empty, nothing is queued, host stays null
        // and the method returns null.
        if (!TextUtils.isEmpty(fullUrl) && !TextUtils.isEmpty(savePath)) {
            // A file already present at savePath short-circuits the download: the transaction's
            // b(null).a() runs at once, and the method still returns null.
            if (new File(savePath).exists()) {
                transaction.b(null).a();
            } else {
                if (thumbParam != null) {
                    // Crop is the default; each NosThumbParam thumb value maps to the d constant
                    // of the same name.
                    com.netease.nimlib.j.a.c.d thumbnailType = com.netease.nimlib.j.a.c.d.Crop;
                    switch (thumbParam.thumb) {
                        case Internal:
                            thumbnailType = com.netease.nimlib.j.a.c.d.Internal;
                            break;
                        case External:
                            thumbnailType = com.netease.nimlib.j.a.c.d.External;
                            break;
                        case Crop:
                            thumbnailType = com.netease.nimlib.j.a.c.d.Crop;
                            break;
                    }
                    // Thumbnail parameters are appended as a query string, and the info's URL is
                    // replaced with this extended string, the same one passed to e$4.
                    fullUrl = fullUrl + "?" + com.netease.nimlib.j.a.c.c.a(thumbnailType, thumbParam.width, thumbParam.height);
                    info.setUrl(fullUrl);
                }
                host = new com.netease.nimlib.j.a.a.d(fullUrl, savePath, new e$4(this, info, transaction, fullUrl));
                com.netease.nimlib.j.a.a.f.a().a(host);
            }
        }
        if (host == null) {
            return null;
        } else {
            final com.netease.nimlib.j.a.a.d finalHost = host;
            return new com.netease.nimlib.g.g<com.netease.nimlib.j.a.a.d>(finalHost) {
                @Override
                public final boolean abort() {
                    com.netease.nimlib.j.a.a.f.a().b(c);
                    return false;
                }
            };
        }
    }
}
