// Stand-in for the Facebook SDK entry point: keeps the debug flag and logs.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private static boolean debugEnabled;

    public static void setIsDebugEnabled(boolean enabled) {
        Log.d("FacebookSdk", "setIsDebugEnabled " + enabled);
        debugEnabled = enabled;
    }
}
