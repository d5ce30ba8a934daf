/*
 * Starts the game activity, AppActivity, under Robolectric against a local HTTP server and checks
 * how the SDK reacts to what the server answers. Before each test a fresh SdkServer is started,
 * and it is stopped afterwards. Tests that need a failing or empty server start their own com.sun
 * HttpServer and point the static Constants.SERVER_URL at it. The toasted helper waits for a given
 * toast and then clears it, so start, login and pay can each be checked for their own message in
 * turn.
 */
package zty.sdk.game;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ThirdSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.google.GooglePayPatch;
import zty.sdk.utils.TcardStorage;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    SdkServer server;

    @Before
    public void start() throws Exception {
        server = new SdkServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs Steps.idleUntil until the latest toast has this text. The reset afterwards stops the
     * same toast from satisfying the next call.
     */
    static void toasted(String message) {
        Steps.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void serverErrorsAreToastedAndTheGameCarriesOn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when
        // SERVER_URL is built.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, 5);
            exchange.getResponseBody().write("error".getBytes());
            exchange.close();
        });
        failing.start();
        Constants.SERVER_URL = "http://127.0.0.1:" + failing.getAddress().getPort();
        String error = "Request failed: HTTP 500";
        // Each pass expects one toast at start, one at login and one after a payment. The server
        // is stopped at the end of the first pass, so the second pass meets a closed port and
        // expects the connection-refused text instead of the HTTP 500 one.
        for (int closed = 0; closed < 2; closed++) { // then with the port closed
            AppActivity game = Steps.keepJvm(Robolectric.buildActivity(AppActivity.class).setup().get());
            toasted(error);
            Steps.login(game);
            toasted(error);
            ThirdSdk.doPay("{\"productId\":\"gem\",\"price\":\"1\"}");
            // The error toast from paying is checked only after GameSDK.isEndPay turns true.
            Steps.idleUntil(() -> GameSDK.isEndPay);
            toasted(error);
            assertFalse(game.isFinishing());
            failing.stop(0);
            error = "java.net.ConnectException: Connection refused";
        }
    }

    @Test
    public void anAnswerWithNoResultIsAFailure() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // Length -1 sends a 200 with no body, which the SDK must report with
            // Constants.NO_RESULT at start and again at login.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        Constants.SERVER_URL = "http://127.0.0.1:" + empty.getAddress().getPort();
        AppActivity game = Steps.keepJvm(Robolectric.buildActivity(AppActivity.class).setup().get());
        toasted(Constants.NO_RESULT);
        Steps.login(game);
        toasted(Constants.NO_RESULT);
        empty.stop(0);
    }

    @Test
    public void reinstalledGameKeepsTheDeviceIdFromTheSdCard() {
        // The device id file is written to the sd card before the game starts, and GameSDK must
        // take its deviceId from that file.
        TcardStorage.writeData("dev-kept", Constants.device_file_name);
        Steps.startGame(server);
        assertEquals("dev-kept", GameSDK.getInstance().deviceId);
    }

    @Test
    public void missedOrdersAreVerifiedOnceInitHasAnswered() throws Exception {
        // Sets the private isRun flag of the GooglePayPatch singleton to false, so this test does
        // not depend on what an earlier test left in it.
        Field running = GooglePayPatch.class.getDeclaredField("isRun");
        running.setAccessible(true);
        running.set(GooglePayPatch.getInstance(), false);
        BillingClient.clearStore();
        // One unconsumed purchase is put into the billing history before start, as if it came from
        // an earlier session.
        BillingClient.addToHistory("{\"productId\":\"gem\",\"obfuscatedProfileId\":\"P3\",\"purchaseToken\":\"missed-3\","
                + "\"purchaseState\":1}", "s");
        Steps.startGame(server);
        Steps.idleUntil(() -> !server.received("/verify").isEmpty());
        // The /verify request must carry the same device_id that GameSDK holds after start.
        assertEquals(GameSDK.getInstance().deviceId,
                JSON.parseObject(server.received("/verify").get(0)).getString("device_id"));
    }
}
