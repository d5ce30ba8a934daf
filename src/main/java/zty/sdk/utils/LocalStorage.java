package zty.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences的本地存储
 */
public class LocalStorage {
    private static LocalStorage instance;
    private SharedPreferences preferences;

    private LocalStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("zty_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
