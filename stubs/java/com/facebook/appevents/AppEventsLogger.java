// Stand-in for the Facebook SDK app events logger: holds the context, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.d("AppEventsLogger", "newLogger");
        return new AppEventsLogger(context.getApplicationContext());
    }
}
