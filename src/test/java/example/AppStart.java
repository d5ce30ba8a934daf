/*
 * Runs the whole app in one test and prints each step: splash and agreement dialog, permission
 * grant, game start and SDK init, login through Lua handlers, role submission, then a pay that the
 * Google Play side answers as unpaid. The steps must stay in this order because each waits on the
 * state the one before left: the game starts only after the agreement, and each later step idles
 * until its visible result appears.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SplashActivity;
import org.cocos2dx.lua.ThirdSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.activity.LoginActivity;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;

/**
 * The README's start command: the app under Robolectric, on the stand-in server, used as a
 * person and the game's Lua scripts would use it. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Lua handler ids; Cocos2dxLuaJavaBridge.received is keyed by them, so the login result is
     * looked up under LOGIN.
     */
    static final int LOGIN = 1, LOGOUT = 2;

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer();
        say("stand-in SDK server on " + server.url());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        say("launcher shows the splash image");
        // Advancing the main looper three seconds lets the splash's delayed work run, so the
        // agreement dialog exists when getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        say("dialog: " + ((TextView) agreement.findViewById(android.R.id.message)).getText());
        // Permissions are granted before the positive button is clicked, so whatever runs on
        // agreement already finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        say("agreed, permissions granted; the splash set SERVER_URL to " + Constants.SERVER_URL);

        // SERVER_URL is overwritten only after the click, since the splash sets its own value at
        // that point and an earlier assignment would be replaced.
        Constants.SERVER_URL = server.url();
        AppActivity game = Steps.follow(splash, AppActivity.class);
        // deviceId becomes non-null once the init request is answered, which marks the SDK as
        // ready.
        Steps.idleUntil(() -> GameSDK.getInstance().deviceId != null);
        say("game started, SDK init answered: device id " + GameSDK.getInstance().deviceId);

        say("Lua: register handlers, log in");
        ThirdSdk.setLoginHandler(LOGIN);
        ThirdSdk.setLogoutHandler(LOGOUT);
        LoginActivity login = Steps.openLogin(game);
        say("login screen shown; tap \"Log in\"");
        Steps.tap(login, "login_btn");
        // Login ends asynchronously; waiting for the LOGIN key keeps the print from reading
        // received before the handler fires.
        Steps.idleUntil(() -> Cocos2dxLuaJavaBridge.received.containsKey(LOGIN));
        say("Lua login handler received " + Cocos2dxLuaJavaBridge.received.get(LOGIN)
                + "; login screen closed: " + login.isFinishing());

        say("Lua: submit role data (role created)");
        // dataType 1 is the role-created case named in the step message; the server's /role log
        // and the first AppsFlyer event are then checked.
        ThirdSdk.doSubmitExData("{\"dataType\":1,\"serverID\":7,\"serverName\":\"S7\",\"roleID\":\"r42\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"1\"}");
        Steps.idleUntil(() -> !server.received("/role").isEmpty());
        say("server got /role " + server.received("/role").get(0));
        say("AppsFlyer got " + AppsFlyerLib.getInstance().events.get(0).name);

        say("Lua: pay");
        ThirdSdk.doPay("{\"serverId\":\"7\",\"roleLevel\":\"1\",\"serverName\":\"S7\",\"roleName\":\"Hero\","
                + "\"roleId\":\"r42\",\"orderID\":\"cp-1\",\"price\":\"0.99\",\"productId\":\"gems_60\"}");
        // One idle runs the work doPay posted before waiting on isEndPay, which turns true when
        // the pay flow ends.
        shadowOf(Looper.getMainLooper()).idle();
        Steps.idleUntil(() -> GameSDK.isEndPay);
        say("server got /order " + server.received("/order").get(0));
        // The unpaid answer shows up as an /event body that contains FZ_CANCEL, one of the
        // AppEvent types.
        Steps.idleUntil(() -> server.received("/event").stream().anyMatch(e -> e.contains("FZ_CANCEL")));
        say("Google Play stand-in answers unpaid: the pay ended, the server got the FZ_CANCEL event");

        say("everything Lua received: " + Cocos2dxLuaJavaBridge.received);
        server.stop();
    }

    static void say(String line) {
        System.out.println("[app] " + line);
    }
}
