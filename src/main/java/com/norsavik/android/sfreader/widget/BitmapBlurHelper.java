package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred copy of a picture for backgrounds. The picture is first shrunk to an eighth of
 * its size, then box-blurred three times with the given radius (in pixels of the shrunk copy,
 * at least 1); an ImageView stretching the small result back adds to the softening.
 */
public class BitmapBlurHelper {

    private static final int SCALE = 8;

    public static Bitmap doBlur(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (small != source) {
            small.recycle();
        }
        return out;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, averaging each channel over
     * 2 * r + 1 neighbours, clamped at the borders.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = i - r; k <= i + r; k++) {
                    int idx = Math.max(0, Math.min(len - 1, k));
                    int p = horizontal ? in[line * w + idx] : in[idx * w + line];
                    a += (p >>> 24);
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int pixel = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = pixel;
                } else {
                    out[i * w + line] = pixel;
                }
            }
        }
    }
}
