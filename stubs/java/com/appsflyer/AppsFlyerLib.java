// Stand-in for the AppsFlyer SDK: logs calls and keeps what it gets, sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public String devKey, imeiData, androidIdData, customerUserId;
    public boolean tracking;
    private boolean debugLog;
    private AppsFlyerConversionListener listener;
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey=" + devKey);
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "setImeiData " + imei);
        imeiData = imei;
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
        androidIdData = androidId;
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
        debugLog = enabled;
    }

    /**
     * Only sets the flag. The conversion listener passed to init is never called here, whereas the
     * SDK delivers attribution data to it.
     */
    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
        Map<String, Object> copy = eventValues == null ? null : new HashMap<String, Object>(eventValues);
        events.add(new Event(eventName, copy));
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
        customerUserId = id;
    }
}
