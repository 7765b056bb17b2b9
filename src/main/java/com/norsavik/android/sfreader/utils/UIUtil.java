/*
 * Shows long-duration toast messages. The Handler overload posts the toast onto the handler's
 * looper, so code on another thread can display it through a handler bound to the main thread.
 */
package com.norsavik.android.sfreader.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public abstract class UIUtil {

    public static void showMessageText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();

    }
    public static void showMessageText(final Context context, Handler handler, final String text) {
        // The toast is built and shown later, when the handler runs this Runnable, not during this
        // call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UIUtil.showMessageText(context, text);
            }
        });

    }
}
