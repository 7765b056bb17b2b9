// Stand-in for NetEase NIM SDK (网易云信) public API: file upload/download service (NOS). NIMClient hands out the project's
// own implementation com.netease.nimlib.b.e.e for it.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;

import java.io.File;

public interface NosService {
    /** Uploads the file; the callback gets its download URL. */
    AbortableFuture upload(File file, String extension);

    /** Saves the file at url (optionally as a thumbnail) to path. */
    AbortableFuture<Void> download(String url, NosThumbParam thumbParam, String path);
}
