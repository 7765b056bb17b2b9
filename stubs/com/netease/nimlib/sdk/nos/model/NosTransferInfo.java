// Stand-in for NetEase NIM SDK (网易云信) public API: description and state of one NOS transfer.
package com.netease.nimlib.sdk.nos.model;

import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;

import java.io.Serializable;

public class NosTransferInfo implements Serializable {
    public enum TransferType {
        UPLOAD, DOWNLOAD
    }

    private String path;
    private long size;
    private String extension;
    private String md5;
    private String url;
    private TransferType transferType;
    private NosTransferStatus status = NosTransferStatus.def;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public String getExtension() { return extension; }

    public void setExtension(String extension) { this.extension = extension; }

    /** Null until set; the uploader works it out from the file when it is missing. */
    public String getMd5() { return md5; }

    public void setMd5(String md5) { this.md5 = md5; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public TransferType getTransferType() { return transferType; }

    public void setTransferType(TransferType transferType) { this.transferType = transferType; }

    public NosTransferStatus getStatus() { return status; }

    public void setStatus(NosTransferStatus status) { this.status = status; }
}
