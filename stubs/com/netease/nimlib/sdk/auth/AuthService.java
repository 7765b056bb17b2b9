// Stand-in for NetEase NIM SDK (网易云信) public API: login service (NIMClient.getService(AuthService.class)).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
