/*
 * Robolectric tests for the Java side that Lua calls: handler registration and release, the
 * back-button exit dialog, network state codes, store launch fallbacks, device facts and the
 * device id. Each test starts a fresh game against a new SdkServer and clears the bridge's
 * received and retained records, so every assertion starts from empty; @After stops the server and
 * puts back the default uncaught-exception handler.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.synomex.euru.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

import stub.server.SdkServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private SdkServer server;
    private AppActivity game;

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        game = Steps.startGame(server);
        // Cleared after startGame, so anything the start itself sent to Lua is not counted.
        Cocos2dxLuaJavaBridge.received.clear();
        Cocos2dxLuaJavaBridge.retained.clear();
    }

    @After
    public void stop() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void luaHandlersGetTheirArgumentAndAreReleased() {
        // Handler 11 is retained while registered; calling it delivers "a" and returns true.
        ThirdSdk.setOtherHandler("share", 11);
        assertTrue(ThirdSdk.callOtherHandle("share", "a"));
        assertEquals(Collections.singletonList("a"), Cocos2dxLuaJavaBridge.received.get(11));
        // Registering 12 under the same name releases 11, leaving only 12 retained.
        ThirdSdk.setOtherHandler("share", 12);
        assertEquals(Collections.singleton(12), Cocos2dxLuaJavaBridge.retained);
        // Id 0 unregisters the name: nothing stays retained and a later call returns false.
        ThirdSdk.setOtherHandler("share", 0);
        assertTrue(Cocos2dxLuaJavaBridge.retained.isEmpty());
        assertFalse(ThirdSdk.callOtherHandle("share", "b"));

        ThirdSdk.setOtherHandler("IsUserObb", 13);
        ThirdSdk.setOtherHandler("UserObb", 14);
        // IsUserObb sends "False" with a capital and UserObb sends "false" in lower case, so Lua
        // code must compare each exactly as sent.
        ElsSdkClass.IsUserObb();
        ElsSdkClass.UserObb("main.obb");
        assertEquals(Collections.singletonList("False"), Cocos2dxLuaJavaBridge.received.get(13));
        assertEquals(Collections.singletonList("false"), Cocos2dxLuaJavaBridge.received.get(14));
    }

    @Test
    public void backAsksToLeaveAndCancelKeepsTheGame() {
        // Back shows the exit confirmation, whose message must equal the exit_game_message string
        // resource.
        game.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.getString(R.string.exit_game_message), shadowOf(exit).getMessage().toString());
        // The negative button only closes the dialog; the activity is not finishing afterwards.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.idleUntil(() -> !exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void networkStateIsNoneWifiOrOther() {
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // isNetworkConnected gives 0 for no network, 1 for Wi-Fi and 2 for any other connection; a
        // connected active Wi-Fi network gives 1.
        assertEquals(1, TLuaJavaBridge.isNetworkConnected());
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // With Wi-Fi disconnected and mobile active the result is 2.
        assertEquals(2, TLuaJavaBridge.isNetworkConnected());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // It stays 2 when no Wi-Fi info is registered at all, so only the active mobile network
        // counts.
        assertEquals(2, TLuaJavaBridge.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network at all the result is 0.
        assertEquals(0, TLuaJavaBridge.isNetworkConnected());
    }

    @Test
    public void launchStoreOpensTheStoreElseTheBrowserElseNothing() {
        // The store intent opens the market details page for com.synomex.euru inside the named
        // store package; the browser intent opens the download URL.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.synomex.euru"))
                .setPackage("com.android.vending");
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/game.apk"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "Handler";
        // At first only the store intent resolves.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, info);

        TLuaJavaBridge.launchStore("com.android.vending", "https://example.com/game.apk");
        // com.android.vending with a resolving store intent opens the store.
        assertTrue(store.filterEquals(shadowOf(game).getNextStartedActivity()));
        TLuaJavaBridge.launchStore("other.store", "https://example.com/game.apk");
        TLuaJavaBridge.launchStore("", "https://example.com/game.apk");
        TLuaJavaBridge.launchStore(null, null);
        // Any other store name, an empty name or nulls start nothing while the browser intent
        // cannot be resolved.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Once the browser intent also resolves, a store other than com.android.vending, or an
        // empty name, opens the URL in the browser instead.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(browser, info);
        TLuaJavaBridge.launchStore("other.store", "https://example.com/game.apk");
        assertTrue(browser.filterEquals(shadowOf(game).getNextStartedActivity()));
        TLuaJavaBridge.launchStore("", "https://example.com/game.apk");
        assertTrue(browser.filterEquals(shadowOf(game).getNextStartedActivity()));
    }

    @Test
    public void deviceFactsForLua() throws Exception {
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi connection address is what getLocalIpAddress returns, as dotted text.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(game.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("192.168.1.5", TLuaJavaBridge.getLocalIpAddress());

        String id = TLuaJavaBridge.getMacAddress();
        // getDeviceInfo joins the model, the SDK level and the getMacAddress value with the
        // literal TSIXI between them, so model Pixel, level 30 and id x give PixelTSIXI30TSIXIx.
        assertEquals(Build.MODEL + "TSIXI" + Build.VERSION.SDK_INT + "TSIXI" + id, TLuaJavaBridge.getDeviceInfo());
        assertEquals("com.synomex.euru", TLuaJavaBridge.getPackageId());
        // Both sides are parsed before comparing, so key order does not matter; here no notch is
        // reported and height is 0.0.
        assertEquals(JSON.parseObject("{\"haveNotch\":false,\"height\":0.0}"),
                JSON.parseObject(TLuaJavaBridge.getScreenInfo()));
    }

    @Test
    public void deviceIdIsMadeOnceThenReadBack() {
        // No id is stored at first; getDeviceId makes a non-empty one, and both a later read and a
        // second getDeviceId return that same value.
        assertNull(GetDeviceId.readDeviceID(game));
        String id = GetDeviceId.getDeviceId(game);
        assertFalse(id.isEmpty());
        assertEquals(id, GetDeviceId.readDeviceID(game));
        assertEquals(id, GetDeviceId.getDeviceId(game));
    }
}
