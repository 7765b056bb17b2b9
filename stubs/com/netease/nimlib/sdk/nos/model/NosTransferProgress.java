// Stand-in for NetEase NIM SDK (网易云信) public API: progress of a NOS transfer.
package com.netease.nimlib.sdk.nos.model;

public class NosTransferProgress {
    private final String key;
    private final long transferred;
    private final long total;

    public NosTransferProgress(String key, long transferred, long total) {
        this.key = key;
        this.transferred = transferred;
        this.total = total;
    }

    /** The URL of a download or the file path of an upload. */
    public String getKey() { return key; }

    public long getTransferred() { return transferred; }

    public long getTotal() { return total; }
}
