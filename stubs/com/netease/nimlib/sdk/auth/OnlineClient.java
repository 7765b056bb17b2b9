// Stand-in for NetEase NIM SDK (网易云信) public API: another device logged in with the same account.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public interface OnlineClient extends Serializable {
    int getClientType();
}
