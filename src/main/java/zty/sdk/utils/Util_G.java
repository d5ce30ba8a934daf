/*
 * Static wrappers that pass tag and message to android.util.Log at info and error levels.
 */
package zty.sdk.utils;

import android.util.Log;

public class Util_G {
    public static void debug_i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug_e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
