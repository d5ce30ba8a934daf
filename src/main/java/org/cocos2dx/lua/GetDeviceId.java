/*
 * Produces a device identifier that persists across calls by caching it in a single file.
 * getDeviceId reads the file first; when it is missing or empty it falls back in turn to a network
 * interface's hardware address, the telephony IMEI and finally a random UUID, saving whichever it
 * gets. saveDeviceID never overwrites an id already stored, and getDevicesDir picks external
 * storage when it is mounted and the app's files directory otherwise.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.util.UUID;

public class GetDeviceId {
    private static final String CACHE_DEVICES_DIR = "aray/cache/devices";
    private static final String DEVICES_FILE_NAME = ".DEVICES";

    /**
     * 获取当前app的device id
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // A missing or unreadable file yields null, which takes the same fallback path as an empty
        // one.
        String deviceId = readDeviceID(context);// 从文件中获取
        if (deviceId == null || "".equals(deviceId)) {
            // 获取Mac
            deviceId = getLocalMac(context).replace(":", "");
            if (!"".equals(deviceId)) {
                saveDeviceID(deviceId, context);
                return deviceId;
            }

            // 获取imei
            deviceId = getIMIEStatus(context);
            if (!"".equals(deviceId)) {
                // 保存deviceId
                saveDeviceID(deviceId, context);
                return deviceId;
            }

            // 随机生成
            // Random fallback: a 32-character hex UUID with the dashes removed.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // 保存deviceId
            saveDeviceID(deviceId, context);
            return deviceId;
        }
        return deviceId;
    }

    /**
     * 从文件中获取deviceid
     *
     * @param context
     * @return
     */
    public static String readDeviceID(Context context) {
        // Reads the whole file character by character as UTF-8; any IOException, including a
        // missing file, returns null instead of the text read so far.
        File file = getDevicesDir(context);
        StringBuffer stringBuffer = new StringBuffer();
        int hex;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader streamReader = new InputStreamReader(
                    fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);
            while ((hex = reader.read()) > -1) {
                char current = (char) hex;
                stringBuffer.append(current);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuffer.toString();
    }

    /**
     * 获取手机标识码
     *
     * @param context
     * @return
     */
    private static String getIMIEStatus(Context context) {
        // A SecurityException, a missing telephony service or no IMEI gives "".
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return mac is null ?"": mac
     */
    private static String getLocalMac(Context context) {
        // Tries eth1 before wlan0; an interface with no hardware address returns "" because
        // nothing is appended.
        StringBuffer sb = new StringBuffer();
        try {
            NetworkInterface networkInterface = NetworkInterface
                    .getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, negative bytes
                    // included (-1 gives "FF:"), and the trailing colon is removed below.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            String AdressMacStr = sb.toString();
            Log.d("ddt2", "macAddress = " + AdressMacStr);
            return AdressMacStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 保存deviceId到文件中
     *
     * @param deviceID
     * @param context
     */
    public static void saveDeviceID(String deviceID, Context context) {
        // Writes only when the file holds no id yet, so the first saved id stays fixed even if a
        // later caller passes a different one.
        String deviceId = readDeviceID(context);// 从文件中获取
        if (deviceId != null && !"".equals(deviceId)) {
            return;
        }
        File file = getDevicesDir(context);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    outputStream, "UTF-8");
            outputStreamWriter.write(deviceID);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取保存devices文件的路径
     *
     * @param context
     * @return
     */
    private static File getDevicesDir(Context context) {
        File deviceFile = null;
        // Uses external storage when mounted, otherwise the app's private files directory,
        // creating the folder tree when it does not exist yet.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File fileFolder = new File(Environment.getExternalStorageDirectory()
                    + "/" + CACHE_DEVICES_DIR);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            deviceFile = new File(fileFolder + DEVICES_FILE_NAME);
        } else {
            File fileFolder = new File(context.getFilesDir(), CACHE_DEVICES_DIR);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            deviceFile = new File(fileFolder + DEVICES_FILE_NAME);
        }
        return deviceFile;
    }

}
