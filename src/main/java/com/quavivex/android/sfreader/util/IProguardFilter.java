package com.quavivex.android.sfreader.util;

/**
 * 标记接口：实现类（如供网页调用的JS接口）在混淆时保留类名和公开方法
 */
public interface IProguardFilter {
}
