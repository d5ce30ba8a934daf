/*
 * Pays through Lua's ThirdSdk.doPay as a logged-in player and checks each outcome from three
 * sides. Those sides are the bodies SdkServer received, the events AppsFlyerLib logged, and which
 * purchase tokens BillingClient consumed and GoogleOrderManager marks as reported. Every test
 * starts from a cleared billing store, an empty event list and a fresh server. Cases cover a paid
 * purchase, a refused order and an unpaid one, purchases found in the billing history as the next
 * pay starts, and GooglePayPatch's history scan called directly by reflection.
 */
package zty.sdk;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lua.ThirdSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Objects;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.game.GameSDK;
import zty.sdk.google.GoogleOrderManager;
import zty.sdk.google.GooglePayPatch;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    SdkServer server;
    AppsFlyerLib af = AppsFlyerLib.getInstance();

    @Before
    public void start() throws Exception {
        BillingClient.clearStore();
        af.events.clear();
        server = new SdkServer();
        // Waits for the login screen to finish, meaning its /login answer arrived, so every test
        // pays as a logged-in player.
        Steps.idleUntil(Steps.login(Steps.startGame(server))::isFinishing);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void pay(String price) {
        ThirdSdk.doPay("{\"productId\":\"gem\",\"price\":\"" + price + "\",\"roleId\":\"r1\",\"orderID\":\"c1\"}");
        // Must read false right after doPay, or the wait below could pass on a flag left by an
        // earlier payment.
        assertFalse(GameSDK.isEndPay);
        Steps.idleUntil(() -> GameSDK.isEndPay);
    }

    /**
     * Builds a billing-history purchase; in the scan test a state of 1 ends consumed while a state
     * of 2 is only reported.
     */
    static String purchase(String payNo, String token, int state) {
        return "{\"productId\":\"gem\",\"obfuscatedProfileId\":\"" + payNo + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + "}";
    }

    /** Waits for the event of that type and pay_no; gives its status. */
    int event(String type, String payNo) {
        JSONObject[] hit = {null};
        Steps.idleUntil(() -> {
            for (String body : server.received("/event")) {
                JSONObject e = JSON.parseObject(body);
                // A later matching body overwrites an earlier one, so the status returned is that
                // of the last match.
                if (type.equals(e.get("type")) && Objects.equals(payNo, e.get("pay_no"))) {
                    hit[0] = e;
                }
            }
            return hit[0] != null;
        });
        return hit[0].getIntValue("status");
    }

    Object purchaseEvent(String key) {
        // Reads a value from the first af_purchase event; Optional.get throws
        // NoSuchElementException if none was logged.
        return af.events.stream().filter(e -> e.name.equals("af_purchase")).findFirst().get().values.get(key);
    }

    @Test
    public void paidPurchaseIsVerifiedTrackedMarkedAndConsumed() {
        BillingClient.setNextPurchasePaid(true);
        pay("0.99");
        Steps.idleUntil(() -> "Purchase succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.99", purchaseEvent("af_revenue"));
        assertEquals("P1", purchaseEvent("ag_order_id"));
        // The /verify body carries the receipt as a JSON string, so it is parsed a second time to
        // reach the token.
        String token = JSON.parseObject(JSON.parseObject(server.received("/verify").get(0)).getString("receipt"))
                .getString("purchaseToken");
        assertTrue(GoogleOrderManager.getInstance().isTokenReported(token));
        assertTrue(BillingClient.isConsumed(token));
    }

    @Test
    public void refusedUnpaidAndMissedOrdersEndAsReported() {
        // With the price "free" no order is created: a toast, and an FZ_RESP event of status 0
        // carrying no pay_no.
        pay("free");
        assertEquals("Failed to create order!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, event("FZ_RESP", null));
        // Without setNextPurchasePaid the purchase is left unpaid, and order P1 is reported as
        // cancelled with status 1.
        pay("0.99");
        assertEquals(1, event("FZ_CANCEL", "P1"));

        // missed orders, checked as the next pay starts: P1 is known, P7 is not, and the
        // server can't read a receipt that doesn't start with "{"
        BillingClient.addToHistory(purchase("P1", "miss-1", 1), "s");
        BillingClient.addToHistory(purchase("P7", "miss-7", 1), "s");
        // P8 fails verification, yet its token is still marked reported, as checked below.
        BillingClient.addToHistory(" " + purchase("P8", "miss-8", 1), "s");
        pay("0.99");
        // The server answers status 1 for the known P1 and 0 for both the unknown P7 and the
        // unreadable P8.
        assertEquals(1, event("PATCH_ORDER_RESP", "P1"));
        assertEquals("P1", purchaseEvent("ag_order_id"));
        assertEquals(0, event("PATCH_ORDER_RESP", "P7"));
        assertEquals(0, event("PATCH_ORDER_RESP", "P8"));
        assertEquals("Purchase verification failed", ShadowToast.getTextOfLatestToast());
        assertTrue(GoogleOrderManager.getInstance().isTokenReported("miss-8"));
        assertTrue(BillingClient.isConsumed("miss-1"));
    }

    @Test
    public void patchScanVerifiesUnreportedHistoryOnce() throws Exception {
        BillingClient.addToHistory(purchase("P5", "patch-5", 1), "s");
        BillingClient.addToHistory(purchase("P6", "patch-6", 2), "s");
        Method scan = GooglePayPatch.class.getDeclaredMethod("queryAndConsumePurchase");
        scan.setAccessible(true);
        scan.invoke(GooglePayPatch.getInstance());
        GoogleOrderManager orders = GoogleOrderManager.getInstance();
        Steps.idleUntil(() -> orders.isTokenReported("patch-5") && orders.isTokenReported("patch-6"));
        assertTrue(BillingClient.isConsumed("patch-5"));
        assertFalse(BillingClient.isConsumed("patch-6"));

        // Counts the /verify bodies naming patch-5 before a second scan; an equal count afterwards
        // shows a reported token is not sent again.
        long sent = server.received("/verify").stream().filter(b -> b.contains("patch-5")).count();
        BillingClient.addToHistory(purchase("P9", "patch-9", 1), "s");
        scan.invoke(GooglePayPatch.getInstance());
        Steps.idleUntil(() -> orders.isTokenReported("patch-9"));
        assertEquals(sent, server.received("/verify").stream().filter(b -> b.contains("patch-5")).count());
        Constructor<GoogleOrderManager> reload = GoogleOrderManager.class.getDeclaredConstructor();
        reload.setAccessible(true);
        // A fresh instance from the private constructor still knows patch-5 and not a token never
        // seen, so the reported set is not tied to the singleton object.
        assertTrue(reload.newInstance().isTokenReported("patch-5"));
        assertFalse(reload.newInstance().isTokenReported("patch-0"));
    }
}
