package org.cocos2dx.lua.sdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.utils.PayParams;
import org.cocos2dx.lua.utils.ShareParams;
import org.cocos2dx.lua.utils.UserExtraData;

/**
 * What the Lua side can ask of a third-party SDK.
 */
public interface ThirdSDKInterface {
    Cocos2dxActivity getAppActivity();

    void onSceneChange(int sceneid);

    void setOtherHandler(String funcName, int luaJavaBridgeCallBack);

    boolean callOtherHandle(String funcName, String arg);

    void doLogin(String aJsonStr);

    void doLogOut();

    void doPay(PayParams aParams);

    void doShare(ShareParams params);

    void doSubmitExData(UserExtraData data);

    void getDeviceInfo(String arg);

    void doOtherAction(String arg);

    void doExit();
}
