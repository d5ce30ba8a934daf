// Stand-in for Firebase Analytics: a single do-nothing instance.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Offers no event logging, unlike Firebase Analytics.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.d("FirebaseAnalytics", "getInstance");
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
