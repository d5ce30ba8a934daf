/*
 * Static helpers the Lua side calls for device and platform details: network type, store or
 * browser launch, Wi-Fi IP address, a device description string, package id and notch info as
 * JSON. Each reads the context through AppActivity.getContext(), and the device description reuses
 * the persistent id from GetDeviceId.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.tools.QJson;
import org.cocos2dx.tools.SpecialScreenAdaptation;

public class TLuaJavaBridge {
    static String hostIPAdress = "0.0.0.0";


    /**
     * Returns 0 with no usable network, 1 when Wi-Fi is connected or connecting, and 2
     * when another network is active.
     */
    public static int isNetworkConnected() {
        Context context = AppActivity.getContext().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isAvailable()) {
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A missing Wi-Fi NetworkInfo counts as UNKNOWN, so an active network then reports
                // 2.
                NetworkInfo.State network = wifi != null ? wifi.getState() : NetworkInfo.State.UNKNOWN;
                return network != NetworkInfo.State.CONNECTED && network != NetworkInfo.State.CONNECTING ? 2 : 1;
            }
        }

        return 0;
    }


    public static void launchStore(String marketPackage, String officalDownloadAddress) {
        // With a store package, opens this app's own store page inside that store app, falling
        // back to the download address in any app that handles it when the store cannot resolve
        // the intent. Without a store package it opens the address directly. Failures to resolve
        // and every exception are only logged.
        try {
            String packageName = AppActivity.getContext().getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // 尝试跳商店下载
            if (!TextUtils.isEmpty(marketPackage)) {
                i.setData(Uri.parse("market://details?id=" + packageName));
                i.setPackage(marketPackage);

                if (i.resolveActivity(AppActivity.getContext().getPackageManager()) != null) {
                    AppActivity.getContext().startActivity(i);
                } else if (!TextUtils.isEmpty(officalDownloadAddress)) {
                    // 跳商店失败 浏览器下载
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(officalDownloadAddress));
                    if (intent.resolveActivity(AppActivity.getContext().getPackageManager()) != null) {
                        AppActivity.getContext().startActivity(intent);
                    } else {
                        Log.d("ddt2", "Market oppen error, Browser error");
                    }
                } else {
                    Log.d("ddt2", "market open error");
                }
                // 直接浏览器下载
            } else if (!TextUtils.isEmpty(officalDownloadAddress)) {
                i.setData(Uri.parse(officalDownloadAddress));
                if (i.resolveActivity(AppActivity.getContext().getPackageManager()) != null) {
                    AppActivity.getContext().startActivity(i);
                } else {
                    Log.d("ddt2", "No market, no browser");
                }
            } else {
                Log.d("ddt2", "Params all null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static String getLocalIpAddress() {
        // The Wi-Fi address, e.g. "192.168.1.5".
        hostIPAdress = getHostIpAddress();
        return hostIPAdress;
    }

    public static String getDeviceInfo() {
        // E.g. model "X1" on SDK 28 with id "0A1B" gives "X1TSIXI28TSIXI0A1B"; the id comes from
        // GetDeviceId, so it may be a MAC, an IMEI or a random UUID.
        return Build.MODEL + "TSIXI" + Build.VERSION.SDK_INT + "TSIXI" + getMacAddress();
    }

    public static String getPackageId() {
        return AppActivity.getContext().getPackageName();
    }

    public static String getMacAddress() {
        return GetDeviceId.getDeviceId(AppActivity.getContext());
    }

    private static String getHostIpAddress() {
        WifiManager wifiManager = (WifiManager) AppActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = "";
        ip += (ipAddress & 0xFF) + ".";
        ipAddress >>>= 8;
        ip += (ipAddress & 0xFF) + ".";
        ipAddress >>>= 8;
        ip += (ipAddress & 0xFF) + ".";
        ipAddress >>>= 8;
        ip += (ipAddress & 0xFF) + "";
        return ip;
    }

    public static String getScreenInfo() {
        boolean hasNotch = false;
        float NotchHeight = 0.0f;
        // Height stays 0.0 when no notch is reported; the JSON carries the keys haveNotch and
        // height.
        if (SpecialScreenAdaptation.getIshasNotch()) {
            hasNotch = true;
            NotchHeight = SpecialScreenAdaptation.NotchHeight;
        }
        Map<String, Object> msg = new HashMap<>();
        msg.put("haveNotch", hasNotch);
        msg.put("height", NotchHeight);
        String jsonString = QJson.ObjtoJson(msg);
        Log.d("ddt2", jsonString);
        return jsonString;
    }

    /**
     * Converts dp to pixels through the display density and truncates: 10 dp at density 2.0 gives
     * 20 px, and 3 dp at 1.5 gives 4 (4.5 truncated).
     */
    private static int dp2px(Context ctx, int dp) {
        // px/dp = density  px = dp * 密度
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Divides the value by density and rounds to nearest by adding 0.5 before truncating: 31 at
     * density 2.0 gives 15.5 + 0.5 = 16.
     */
    private static int px2dip(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;   //当前分辨率/160
        return (int) (dpValue / scale + 0.5f);    //scale*160 = 当前分辨率
    }
}
