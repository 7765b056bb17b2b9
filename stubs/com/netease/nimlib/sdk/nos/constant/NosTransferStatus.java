// Stand-in for NetEase NIM SDK (网易云信) public API: state of a NOS transfer.
package com.netease.nimlib.sdk.nos.constant;

public enum NosTransferStatus {
    def, transferring, transferred, fail
}
