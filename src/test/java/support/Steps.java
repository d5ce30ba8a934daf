package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ThirdSdk;
import org.cocos2dx.tools.CrashHandler;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stub.server.SdkServer;
import zty.sdk.activity.LoginActivity;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.utils.Helper;

/** Steps the tests and the example share: waiting on the app, starting the game. */
public class Steps {
    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the game on the stand-in server and waits for the SDK's init to answer. */
    public static AppActivity startGame(SdkServer server) {
        Constants.SERVER_URL = server.url();
        AppActivity game = keepJvm(Robolectric.buildActivity(AppActivity.class).setup().get());
        idleUntil(() -> GameSDK.getInstance().deviceId != null);
        return game;
    }

    /**
     * The game's crash handler ends the process: once the game is up, a background thread's
     * uncaught exception is only printed, so the test JVM lives on.
     */
    public static <T extends Activity> T keepJvm(T started) {
        if (Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        return started;
    }

    /** Creates and shows the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return keepJvm(Robolectric.buildActivity(type, next).setup().get());
    }

    /** Lua's doLogin: returns the login screen it opens. */
    public static LoginActivity openLogin(Activity game) {
        ThirdSdk.doLogin("{}");
        shadowOf(Looper.getMainLooper()).idle();
        return follow(game, LoginActivity.class);
    }

    /** Lua's doLogin, then "Log in": returns the login screen while its /login is on the way. */
    public static LoginActivity login(Activity game) {
        LoginActivity screen = openLogin(game);
        tap(screen, "login_btn");
        return screen;
    }

    /** Taps the view of that resource name. */
    public static void tap(Activity screen, String name) {
        screen.findViewById(Helper.getResId(screen, name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
