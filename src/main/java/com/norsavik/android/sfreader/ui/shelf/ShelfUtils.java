/*
 * Scales a Rect in place around its centre; for example, width 100 at ratio 0.8 moves left in by
 * 10 and sets right to left+80, truncating to int.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.graphics.Rect;

public class ShelfUtils {
    public static void scaleRect(Rect inout, float ratio) {
        int W = inout.width();
        int H = inout.height();
        float targetW = W * ratio;
        float targetH = H * ratio;

        float moveX = (W - targetW) / 2;
        float moveY = (H - targetH) / 2;

        inout.left += moveX;
        inout.right = (int) (inout.left + targetW);

        inout.top += moveY;
        inout.bottom = (int) (inout.top + targetH);
    }
}
