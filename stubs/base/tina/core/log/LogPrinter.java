/*
 * Stand-in for the "tina" task framework's LogPrinter (an in-house jar that no package registry
 * serves). Written from the project's calls: a static debug logger over android.util.Log.
 */
package base.tina.core.log;

import android.util.Log;

public final class LogPrinter {

    private static final String DEFAULT_TAG = "tina";

    private LogPrinter() {
    }

    /** A null or empty tag is logged under "tina". */
    public static void d(String tag, String msg) {
        Log.d(tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, String.valueOf(msg), t);
    }
}
