/*
 * Static helpers that give the package name and whether a network is connected.
 */
package zty.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfoUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean is_network(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both end in false, and so does an
        // active network that is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
