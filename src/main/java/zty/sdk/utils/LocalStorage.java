/*
 * Reads and writes strings in the private SharedPreferences file zty_sdk. getInstance makes a new
 * wrapper on each call, and every wrapper uses that same file.
 */
package zty.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences的本地存储
 */
public class LocalStorage {
    private SharedPreferences preferences;

    private LocalStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("zty_sdk", Context.MODE_PRIVATE);
    }

    public static LocalStorage getInstance(Context context) {
        return new LocalStorage(context);
    }

    public String getString(String key) {
        // A missing key gives an empty string, not null.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, while the new value can be read at once.
        preferences.edit().putString(key, value).apply();
    }
}
