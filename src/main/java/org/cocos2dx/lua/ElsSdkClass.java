/*
 * Bridges the Lua game layer and the platform SDKs: the constructor registers this instance with
 * ThirdSdk, starts the game SDK with a login listener and sets up the Facebook, Firebase and
 * static handler state. Login results go from the SDK listener through onLogin as JSON to the Lua
 * login handler, while a cancelled login goes through doLogOut to the logout handler. Lua
 * registers named callbacks in LuaOtherFuns with setOtherHandler and fires them with
 * callOtherHandle or from the static OBB helpers. Game events reach doSubmitExData, which reports
 * them to AppsFlyer and the game SDK or, for two types, updates shareMap. LuaOtherFuns, shareMap
 * and share() stay null until an instance has been constructed.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.ThirdSDKInterface;
import org.cocos2dx.lua.utils.PayParams;
import org.cocos2dx.lua.utils.ShareParams;
import org.cocos2dx.lua.utils.UserExtraData;
import org.cocos2dx.tools.QJson;

import zty.sdk.game.GameSDK;
import zty.sdk.listener.ExitListener;
import zty.sdk.listener.ExitQuitListener;
import zty.sdk.listener.GameSDKLoginListener;

public class ElsSdkClass implements ThirdSDKInterface {
    /**
     * Set back to 0 when the SDK reports a cancelled login; nothing in this class sets any other
     * value.
     */
    private int Userid = 0;
    private AppActivity appActivity;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Map<String, Integer> LuaOtherFuns;
    public static Map<String, String> shareMap;

    /**
     * Set by each construction; share() returns the most recently constructed instance.
     */
    static ElsSdkClass s_instance;

    public int MainVersion = 10;
    public int ExVersion = 10;
    /**
     * UserObb answers "false" to Lua while this stays 0.
     */
    public int MainSize = 0;
    public int ExSize = 0;
    private Timer m_chargeListTimer;
    private static String UrlDownObb = "";
    private static final String m_Client = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgu7oKa2CTC84DtG7r/QsUytvhkvuV1q0fg6cByixM3w8Udp0WIot0FDr2VO7jD4q2blHnQ7KP+yCvQoyM5T9sfA0mJ+nGyRdjGIklMk8BGoyc7N7rpyuy1qPaERyaNV5l0ldIGSRZlwZyA2eEqDWxdogRC68vw+CEqhXO1YdjYNOHpVH7gwDCGUscR0OsgnveS5CBci13ZKL2Oln0zyE79m+JqvcHqfhtwIZ0SkuGuNXPuVBS1q+afdqMLnMaMsBBGlkY84UQpZdMYvD7qxwo5hE8xA2XpEmbkruwBPHV9BFWPF8u2mTokP0eeNP06rMVZq98Tr9bouw6K58xRG1+wIDAQAB";

    /**
     * The activity must be an AppActivity, or the cast throws ClassCastException.
     */
    public ElsSdkClass(Cocos2dxActivity activity) {
        // Each construction replaces the static logger, singleton and maps, so static callers only
        // see the latest instance's state.
        logger = AppEventsLogger.newLogger(activity);
        this.appActivity = (AppActivity) activity;
        s_instance = this;
        shareMap = new HashMap<String, String>();
        ThirdSdk.init(this);
        shareMap.clear();
        Log.d("HanmaoSdkClass", "onCreate: 2");
        try {
            GameSDK.initSDK(activity, new GameSDKLoginListener() {
                @Override
                public void onLoginSucess(int userid, String sign) {
                    // A success without a sign is dropped, so Lua only hears of logins that carry
                    // one; the user id is sent as a string, e.g. userid 42 becomes "42".
                    if (sign != null) {
                        Map<String, String> aReturn = new HashMap<String, String>();
                        aReturn.put("sign", sign);
                        aReturn.put("userid", userid + "");
                        Log.d("ddt2", QJson.ObjtoJson(aReturn));
                        onLogin(aReturn);
                    }
                }

                @Override
                public void onLoginCancelled() {
                    // A cancelled login is treated as a logout: the stored id is cleared and Lua's
                    // logout handler receives an empty string.
                    Userid = 0;
                    doLogOut();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ddt2", "GameSDK.initSDK error ");
        }


        Log.d("HanmaoSdkClass", "onCreate: 3");

        // Until this runs, setOtherHandler, callOtherHandle and the static OBB helpers throw
        // NullPointerException.
        LuaOtherFuns = new HashMap<String, Integer>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Log.d("HanmaoSdkClass", "onCreate: 4");

        FacebookSdk.setIsDebugEnabled(true);
    }

    /**
     * Returns null until the constructor has run once.
     */
    public static ElsSdkClass share() {
        return s_instance;
    }


    public void onPause() {
        GameSDK.onPause();
    }

    protected void onResume() {
        GameSDK.onResume();
    }


    private void generateNotification(String title, String message) {

    }

    /**
     * Encodes the login map to JSON and passes it to the Lua login handler kept by ThirdSdk; null
     * data sends nothing.
     */
    private void onLogin(Object data) {
        if (data != null) {
            String loginDataJson = new QJson().toJson(data);
            Log.d("ddt2", "loginData = " + loginDataJson);
            ThirdSdk.sendCallbackFunc(ThirdSdk.s_loginHandler, loginDataJson);
        }
    }

    @Override
    public Cocos2dxActivity getAppActivity() {
        return this.appActivity;
    }

    @Override
    public void onSceneChange(int sceneid) {
    }


    /**
     * A handle of 0 unregisters the name; any other handle replaces the previous one. Each stored
     * handle is retained once and released when replaced or removed, so the map holds at most one
     * live Lua function per name.
     */
    @Override
    public void setOtherHandler(String funcName, int luaJavaBridgeCallBack) {
        if (luaJavaBridgeCallBack == 0) {
            if (LuaOtherFuns.containsKey(funcName)) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaOtherFuns.get(funcName));
            }
            LuaOtherFuns.remove(funcName);
        } else {
            if (LuaOtherFuns.containsKey(funcName)) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaOtherFuns.get(funcName));
            }
            Cocos2dxLuaJavaBridge.retainLuaFunction(luaJavaBridgeCallBack);
            LuaOtherFuns.put(funcName, luaJavaBridgeCallBack);
        }
    }

    @Override
    public boolean callOtherHandle(String funcName, String arg) {
        // Returns false without calling anything when no handler is registered under funcName, and
        // true after sending arg to it.
        if (!LuaOtherFuns.containsKey(funcName)) {
            return false;
        }
        ThirdSdk.sendCallbackFunc(LuaOtherFuns.get(funcName), arg);
        return true;
    }

    @Override
    public void doLogin(String aJsonStr) {
        // The JSON argument is only logged; the login UI starts on the UI thread and its result
        // arrives later through the listener set in the constructor.
        Log.d("ddt2 ", "aJsonStr = " + aJsonStr);
        getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSDK.Login();
            }
        });
    }

    @Override
    public void doLogOut() {
        ThirdSdk.sendCallbackFunc(ThirdSdk.s_logoutHandler, "");
    }

    @Override
    public void doPay(final PayParams aParams) {
        // The getters on aParams run on the UI thread when the runnable executes, not at call
        // time; the "$", 10 and "goods" arguments are the same for every payment.
        getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSDK.startPay(getAppActivity(), aParams.getServerId(),
                        aParams.getRoleLevel(), aParams.getServerName(),
                        aParams.getRoleName(), aParams.getRoleId(),
                        aParams.getOrderID(), aParams.getPrice(),
                        "$", aParams.getProductId(), 10, "goods");
            }
        });
    }


    @Override
    public void doShare(ShareParams params) {

    }

    /**
     * Shallow copy of every entry into a map typed for Object values; an empty input gives a new
     * empty map and a null input throws NullPointerException.
     */
    public Map<String, Object> CopySSMap2SOMap(Map<String, String> aParam) {
        Map<String, Object> aReturn = new HashMap<String, Object>();

        if (aParam.size() == 0) {
            return aReturn;
        }

        Set<String> keySet = aParam.keySet();

        for (String key : keySet) {
            aReturn.put(key, aParam.get(key));
        }

        return aReturn;
    }

    @Override
    public void doSubmitExData(UserExtraData data) {

        // Types 1, 3 and 2/201 report to AppsFlyer and submit the role to the game SDK, 111 logs
        // an install event, 256/7653 work on shareMap, and any other type does nothing. The role
        // submits need the role level as a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        switch (data.getDataType()) {
            // 创建角色完成
            case 1:
                AppsFlyerLib.getInstance().trackEvent(getAppActivity(), "RoleCreate", null);
                AppsFlyerLib.getInstance().setCustomerUserId(data.getRoleID());
                // An empty role name is replaced by the role id in the submission.
                if (!"".equals(data.getRoleName())) {
                    GameSDK.submitRole("" + data.getServerID(), data.getServerName(), "" + data.getRoleID(), data.getRoleName(), Integer.parseInt(data.getRoleLevel()), 0);
                } else {
                    GameSDK.submitRole("" + data.getServerID(), data.getServerName(), "" + data.getRoleID(), data.getRoleID(), Integer.parseInt(data.getRoleLevel()), 0);
                }
                break;
            // 进入游戏选择角色
            case 3:
                AppsFlyerLib.getInstance().trackEvent(getAppActivity(), "af_login", null);
                AppsFlyerLib.getInstance().setCustomerUserId(data.getRoleID());
                if (!"".equals(data.getRoleName())) {
                    GameSDK.submitRole("" + data.getServerID(), data.getServerName(), "" + data.getRoleID(), data.getRoleName(), Integer.parseInt(data.getRoleLevel()), 0);
                } else {
                    GameSDK.submitRole("" + data.getServerID(), data.getServerName(), "" + data.getRoleID(), data.getRoleID(), Integer.parseInt(data.getRoleLevel()), 0);
                }
                break;
            // 角色升级
            case 2:
            case 201: {
                Map<String, Object> msg2 = new HashMap<>();
                msg2.put("af_level", data.getRoleLevel());
                msg2.put("af_score", 500);
                AppsFlyerLib.getInstance().trackEvent(getAppActivity(), "af_level_achieved", msg2);
                AppsFlyerLib.getInstance().setCustomerUserId(data.getRoleID());
                // Reaching level "9" also logs a tutorial completion; msg2 is cleared first so the
                // level keys are not sent with it.
                if (data.getRoleLevel().equals("9")) {
                    msg2.clear();
                    msg2.put("af_success", true);
                    msg2.put("af_tutorial_id", "3");
                    msg2.put("af_content", "Getting Started");
                    AppsFlyerLib.getInstance().trackEvent(getAppActivity(), "af_tutorial_completion", msg2);
                }
                // Unlike cases 1 and 3, the role name is submitted as is, even when empty.
                GameSDK.submitRole("" + data.getServerID(), data.getServerName(), "" + data.getRoleID(), data.getRoleName(), Integer.parseInt(data.getRoleLevel()), 0);
                break;

            }
            case 111: {
                HashMap<String, Object> msg = new HashMap<>();
                AppsFlyerLib.getInstance().trackEvent(getAppActivity(), "Install", msg);
                break;
            }
            // 256 先记录用户id，之后与 7653 共用按 ServerID 分派的处理
            case 256:
            case 7653: {
                // Type 256 also records the extra data as the AppsFlyer user id; both types then
                // dispatch on ServerID, and any ServerID other than 1, 2 or 3 does nothing.
                if (data.getDataType() == 256) {
                    Log.d("ddt2", "当前角色id 》》》》》》》》》》》" + data.getExtraData());
                    AppsFlyerLib.getInstance().setCustomerUserId(data.getExtraData());
                }
                int ServerID = data.getServerID();
                String RoleID = data.getRoleID();
                String RoleName = data.getRoleName();
                String ExtraData = data.getExtraData();
                switch (ServerID) {
                    case 1: {
                        // Stores role id to role name only when both are non-empty; a repeated
                        // role id overwrites the earlier name.
                        if (RoleID.length() > 0 && RoleName.length() > 0) {
                            shareMap.put(RoleID, RoleName);
                        }
                        break;
                    }

                    case 2: {
                        // Only the exact extra data "setUserInfos" clears the map, after logging
                        // its "obbPath" entry, which prints as "null" when absent.
                        if ("setUserInfos".equals(ExtraData)) {
                            Log.d("ddt2", String.valueOf(shareMap.get("obbPath")));
                            shareMap.clear();
                        }
                        break;
                    }
                    case 3: {
                        // Empty extra data returns from the method at once; otherwise the whole
                        // map is logged as JSON.
                        if (ExtraData.length() == 0) {
                            return;
                        }
                        Log.d("doSubmitExData Java", "Bun " + QJson.ObjtoJson(shareMap));
                        break;
                    }
                }
                break;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void getDeviceInfo(String arg) {

    }

    @Override
    public void doOtherAction(String arg) {
    }

    public void onBackPressed() {

        // If the game SDK calls onExit the process ends; killProcess only runs should System.exit
        // return. The onExitQuit callback does nothing.
        ExitListener cancelListener = new ExitListener() {
            @Override
            public void onExit(Object o) {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        ExitQuitListener exitListener = new ExitQuitListener() {
            @Override
            public void onExitQuit(Object o) {
            }
        };
        GameSDK.exit(getAppActivity(), cancelListener, exitListener, null);
    }

    @Override
    public void doExit() {

    }

    public static void IsUserObb() {
        // Always answers "False" to the Lua handler registered as "IsUserObb".
        ThirdSdk.sendCallbackFunc(LuaOtherFuns.get("IsUserObb"), "False");
    }


    public static void UserObb(String path) {
        // Answers "false" when MainSize is 0 or no "obb" handler is registered; in every other
        // case nothing is sent, and path is never read.
        if (ElsSdkClass.share().MainSize == 0) {
            ThirdSdk.sendCallbackFunc(LuaOtherFuns.get("UserObb"), "false");
            return;
        }
        if (!LuaOtherFuns.containsKey("obb")) {
            ThirdSdk.sendCallbackFunc(LuaOtherFuns.get("UserObb"), "false");
            return;
        }
    }


    /**
     * Facebook event logger, replaced on each construction.
     */
    public static AppEventsLogger logger;


    class LoginSucessData {
        LoginSucessData(String sign, int userid) {
            this.sign = sign;
            this.userid = userid;
        }

        public String sign;
        public int userid;
    }
}
