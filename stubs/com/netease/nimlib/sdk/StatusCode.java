// Stand-in for NetEase NIM SDK (网易云信) public API: online status of the logged-in client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, NET_BROKEN, KICKOUT, PWD_ERROR, FORBIDDEN;

    /** True for the states after which the client does not log in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR || this == FORBIDDEN;
    }
}
