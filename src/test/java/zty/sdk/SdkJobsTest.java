/*
 * Checks the SDK's background jobs once the game is up. These are init storing the device id,
 * login answers reaching Lua, a refused login, and role data fanning out to AppsFlyer, the server
 * and ElsSdkClass.shareMap. Event reports and HttpsSpecialized failures are checked as well. Each
 * test gets a fresh SdkServer and a started game. Lua calls are read from the static
 * Cocos2dxLuaJavaBridge.received, keyed by the handler id the test registered through ThirdSdk, so
 * it is cleared before each test.
 */
package zty.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ElsSdkClass;
import org.cocos2dx.lua.ThirdSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.stream.Collectors;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.activity.LoginActivity;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.http.*;
import zty.sdk.model.AppEvent.EventType;
import zty.sdk.utils.*;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    SdkServer server;
    AppActivity game;
    GameSDK sdk;
    /**
     * Handler id to the payloads passed to that Lua function, in arrival order.
     */
    Map<Integer, List<String>> lua = Cocos2dxLuaJavaBridge.received;

    @Before
    public void start() throws Exception {
        lua.clear();
        server = new SdkServer();
        game = Steps.startGame(server);
        sdk = GameSDK.getInstance();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initKeepsTheDeviceIdAndLoginReachesLua() {
        String device = sdk.deviceId;
        assertEquals(1, server.received("/init").size());
        // The device id from init is kept both in LocalStorage and in a file read back through
        // TcardStorage.
        assertEquals(device, LocalStorage.getInstance(game).getString("device_id"));
        assertEquals(device, TcardStorage.readData(Constants.device_file_name));
        ThirdSdk.setLoginHandler(5);
        LoginActivity login = Steps.login(game);
        Steps.idleUntil(login::isFinishing);
        JSONObject got = JSON.parseObject(lua.get(5).get(0));
        String user = sdk.userInfo.getUserId();
        // The sign is Rsa.getMD5 of the user id followed by the device id: user "u1" on device
        // "d1" gives the digest of "u1d1".
        assertEquals(Rsa.getMD5(user + device), got.get("sign"));
        assertEquals(user, got.get("userid"));
    }

    @Test
    public void refusedLoginShowsItsMessageAndBackLogsOut() {
        // An empty device id makes the login come back refused, with the toast awaited below, and
        // the screen stays open.
        sdk.deviceId = "";
        ThirdSdk.setLoginHandler(5);
        ThirdSdk.setLogoutHandler(6);
        LoginActivity login = Steps.login(game);
        Steps.idleUntil(() -> "Login failed: no device id".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Back on the open login screen finishes it and calls the logout handler with an empty
        // string, while the login handler gets nothing.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(Arrays.asList(""), lua.get(6));
        assertNull(lua.get(5));
    }

    static void role(int type, int server, String id, String name, String level, String extra) {
        ThirdSdk.doSubmitExData(new JSONObject().fluentPut("dataType", type).fluentPut("serverID", server)
                .fluentPut("serverName", "S" + server).fluentPut("roleID", id).fluentPut("roleName", name)
                .fluentPut("roleLevel", level).fluentPut("extraData", extra).toJSONString());
    }

    @Test
    public void roleDataReachesAppsFlyerTheServerAndShareMap() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.events.clear();
        // Sent with an empty role name; the /role check below shows the server got the role id r1
        // in its place.
        role(1, 7, "r1", "", "3", null);
        role(3, 7, "r1", "Hero", "3", null);
        role(2, 7, "r1", "Hero", "9", null);
        role(201, 7, "r1", "Hero", "10", null);
        role(111, 0, null, null, null, null);
        assertEquals("r1", af.customerUserId);
        assertEquals("[RoleCreate, af_login, af_level_achieved, af_tutorial_completion, af_level_achieved, Install]",
                af.events.stream().map(e -> e.name).collect(Collectors.toList()).toString());
        // Indexes 2 and 4 are the two af_level_achieved events, carrying the levels 9 and 10 sent
        // by types 2 and 201.
        assertEquals("9", af.events.get(2).values.get("af_level"));
        assertEquals("10", af.events.get(4).values.get("af_level"));
        Steps.idleUntil(() -> server.received("/role").size() == 4);
        // Bodies are sorted before comparing, so the order the posts arrived in does not matter.
        assertEquals("[7 S7 r1 Hero 10, 7 S7 r1 Hero 3, 7 S7 r1 Hero 9, 7 S7 r1 r1 3]",
                server.received("/role").stream().map(JSON::parseObject).map(b -> b.get("server_id") + " "
                        + b.get("server_name") + " " + b.get("role_id") + " " + b.get("role_name") + " "
                        + b.get("level")).sorted().collect(Collectors.toList()).toString());

        role(256, 1, "obbPath", "/obb/main.obb", null, "u77");
        // Its extra data u77 replaces r1 as the customer user id.
        assertEquals("u77", af.customerUserId);
        role(7653, 3, "", "", null, "show");
        assertEquals(Collections.singletonMap("obbPath", "/obb/main.obb"), ElsSdkClass.shareMap);
        // A 7653 call with setUserInfos empties shareMap; repeating it on the empty map must
        // simply not throw.
        role(7653, 2, "", "", null, "setUserInfos");
        assertTrue(ElsSdkClass.shareMap.isEmpty());
        role(7653, 2, "", "", null, "setUserInfos");
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void eventsReachTheServerAndRequestsReportTheirErrors() {
        CommonUtil.reportEvent(game, 0, EventType.FZ_RESP, sdk, "P9", "G9", null);
        // Reports the value 2, which arrives as data 2 with status 1 and no pay or order number.
        CommonUtil.reportPatchOrder(game, 2, EventType.EXIST_PATCH_ORDER);
        Steps.idleUntil(() -> server.received("/event").size() >= 2);
        // Keyed by type, since the two posts may arrive in either order.
        Map<Object, String> events = new HashMap<>();
        for (String body : server.received("/event")) {
            JSONObject e = JSON.parseObject(body);
            events.put(e.get("type"), e.get("status") + " " + e.get("pay_no") + " " + e.get("order_no") + " "
                    + e.get("data") + " " + e.get("device_id").equals(sdk.deviceId));
        }
        assertEquals("0 P9 G9 null true", events.get("FZ_RESP"));
        assertEquals("1 null null 2 true", events.get("EXIST_PATCH_ORDER"));

        List<Object> got = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            public void onSuccess(Object o) {
                got.add(o);
            }

            public void onFailure(int code, String message) {
                got.add(code);
            }
        };
        // The JsonParser turns the /role reply into the JSONObject handed to onSuccess.
        new HttpsSpecialized(game, new JsonParser<>(JSONObject.class), callback).fetchData(server.url() + "/role", "{}");
        Steps.idleUntil(() -> got.size() == 1);
        assertEquals("1", ((JSONObject) got.get(0)).get("result"));
        // With no parser and a body that is not JSON, the request fails with ERROR_CODE_SYS.
        new HttpsSpecialized(game, null, callback).fetchData(server.url() + "/role", "not json");
        Steps.idleUntil(() -> got.size() == 2);
        assertEquals(Constants.ERROR_CODE_SYS, got.get(1));
        // With no active network, the same request now fails with ERROR_CODE_NET.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new HttpsSpecialized(game, null, callback).fetchData(server.url() + "/role", "not json");
        Steps.idleUntil(() -> got.size() == 3);
        assertEquals(Constants.ERROR_CODE_NET, got.get(2));
    }
}
