/*
 * Sets up AppsFlyer tracking once, when the application process starts. It first looks up a stored
 * device id in LocalStorage under "device_id". If that is empty, it reads the id from the file
 * named by Constants.device_file_name. It then initialises AppsFlyer with the "af_dev_key" string
 * resource and attaches that id and the system ANDROID_ID before tracking starts.
 */
package zty.sdk.activity;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import zty.sdk.game.Constants;
import zty.sdk.utils.Helper;
import zty.sdk.utils.LocalStorage;
import zty.sdk.utils.StringUtil;
import zty.sdk.utils.TcardStorage;

public class AgApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String deviceId = LocalStorage.getInstance(this).getString("device_id");
        Log.i("Application" ,"deviceId = " + deviceId);
        // The file-based copy is only consulted when local storage has no id. If both are empty,
        // the empty value is still passed to AppsFlyer below.
        if(StringUtil.isEmpty(deviceId)){
            deviceId = TcardStorage.readData(Constants.device_file_name);
            Log.i("Application" ,"deviceId = " + deviceId);
        }
        // All four callbacks are empty, so conversion and attribution results are received but not
        // acted on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            @Override
            public void onConversionDataFail(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        // init comes first because the setters and startTracking below all operate on the
        // initialised singleton.
        AppsFlyerLib.getInstance().init(this.getString(Helper.getResStr(this, "af_dev_key")),conversionListener,this);
        AppsFlyerLib.getInstance().setImeiData(deviceId);
        AppsFlyerLib.getInstance().setAndroidIdData(Settings.System.getString(getContentResolver(),Settings.System.ANDROID_ID));
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Tracking starts last, so the device identifiers set above are already in place when it
        // begins.
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
