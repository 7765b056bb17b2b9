// Stand-in for NetEase NIM SDK (网易云信) public API: thumbnail wanted from a NOS download.
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam {
    public enum ThumbType {
        Internal, External, Crop
    }

    public ThumbType thumb = ThumbType.Internal;
    public int width;
    public int height;
}
