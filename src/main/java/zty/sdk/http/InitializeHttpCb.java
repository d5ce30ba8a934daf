/*
 * Handles the result of the initialize request. A non-null result has its device id kept in memory
 * and in local storage, and then goes to the InitializeListener; a null result makes the listener
 * get a failure instead.
 */
package zty.sdk.http;

import android.content.Context;

import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.listener.InitializeListener;
import zty.sdk.model.InitializeResult;
import zty.sdk.utils.LocalStorage;

/**
 * 初始化接口回调
 */
public class InitializeHttpCb implements HttpCallback<InitializeResult> {
    private InitializeListener initializeListener;
    private Context context;

    public InitializeHttpCb(InitializeListener initializeListener, Context context) {
        this.initializeListener = initializeListener;
        this.context=context;
    }


    @Override
    public void onSuccess(InitializeResult initializeResult) {
        // A parser that returns null is reported as a system error rather than passed on.
        if (initializeResult == null) {
            onFailure(Constants.ERROR_CODE_SYS, Constants.NO_RESULT);
            return;
        }
        // The id is saved before onInitSuccess, so the listener can already read it.
        GameSDK.getInstance().deviceId = initializeResult.getDeviceId();//device_id放全局
        LocalStorage.getInstance(context).putString("device_id", initializeResult.getDeviceId());
        initializeListener.onInitSuccess(initializeResult);
    }

    @Override
    public void onFailure(int errorcode, String message) {
        initializeListener.onFailure(errorcode, message);
    }
}
