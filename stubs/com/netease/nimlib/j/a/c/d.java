// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// kind of NOS thumbnail.
package com.netease.nimlib.j.a.c;

public enum d {
    Crop, Internal, External
}
