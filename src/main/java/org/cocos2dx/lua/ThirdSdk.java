package org.cocos2dx.lua;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.ThirdSDKInterface;
import org.cocos2dx.lua.utils.PayParams;
import org.cocos2dx.lua.utils.UserExtraData;

/**
 * Static entry points that Lua calls; each hands on to the SDK kept by init().
 */
public class ThirdSdk {
    private static ThirdSDKInterface s_sdk;
    public static int s_loginHandler = 0;
    public static int s_logoutHandler = 0;

    public static void init(ThirdSDKInterface sdk) {
        s_sdk = sdk;
    }

    /**
     * Calls the Lua function on the GL thread. A handler of 0 means none is registered.
     */
    public static void sendCallbackFunc(final int handler, final String arg) {
        if (handler == 0) {
            return;
        }
        s_sdk.getAppActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, arg);
            }
        });
    }

    public static void setLoginHandler(int handler) {
        s_loginHandler = handler;
    }

    public static void setLogoutHandler(int handler) {
        s_logoutHandler = handler;
    }

    public static void setOtherHandler(String funcName, int handler) {
        s_sdk.setOtherHandler(funcName, handler);
    }

    public static boolean callOtherHandle(String funcName, String arg) {
        return s_sdk.callOtherHandle(funcName, arg);
    }

    public static void doLogin(String aJsonStr) {
        s_sdk.doLogin(aJsonStr);
    }

    public static void doLogOut() {
        s_sdk.doLogOut();
    }

    public static void doPay(String aJsonStr) {
        s_sdk.doPay(JSON.parseObject(aJsonStr, PayParams.class));
    }

    public static void doSubmitExData(String aJsonStr) {
        s_sdk.doSubmitExData(JSON.parseObject(aJsonStr, UserExtraData.class));
    }
}
