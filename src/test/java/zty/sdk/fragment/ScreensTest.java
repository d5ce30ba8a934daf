/*
 * Drives LoginActivity's fragment screens under Robolectric, with a new activity built before each
 * test and LoginFrag shown first. The helpers find views and strings by resource name through
 * Helper, read the fragment that currently fills fragment_container, and press the back key. Tests
 * put state into the GameSDK singleton (its account) and the static RegistFrag.goToPrivacy flag
 * before calling startFrag, because the shown fragments read it. Each test then clicks rows or
 * buttons and checks which fragment replaced the current one and what changed in that shared
 * state.
 */
package zty.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zty.sdk.activity.LoginActivity;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.model.Account;
import zty.sdk.utils.Helper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private LoginActivity host;
    private GameSDK sdk;

    @Before
    public void showLogin() {
        sdk = GameSDK.getInstance();
        // setup() takes the activity through create, start and resume, so its first fragment is
        // already in the container when a test begins.
        host = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private View view(String name) {
        return host.findViewById(Helper.getResId(host, name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private String str(String name) {
        return host.getString(Helper.getResStr(host, name));
    }

    /**
     * The fragment now in fragment_container; after startFrag or a back press this is how the
     * tests see which screen won.
     */
    private Object shown() {
        return host.getSupportFragmentManager().findFragmentById(Helper.getResId(host, "fragment_container"));
    }

    /**
     * Sends the down and then the up event of one press, as a real key does.
     */
    private void back() {
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String page() {
        // Reads the URL last given to webView1 from Robolectric's shadow, so no page is fetched.
        return shadowOf((WebView) view("webView1")).getLastLoadedUrl();
    }

    /**
     * needUpgrade is passed as the strings "true" or "false"; the tests use it to choose between a
     * guest account that still needs binding and an account that is already bound.
     */
    private void account(String needUpgrade) {
        sdk.account = new Account();
        sdk.account.setIsauto(1);
        sdk.account.setNeedUpgrade(needUpgrade);
    }

    private void agreement(int initnum) {
        // The initnum argument picks the page: in the tests below, 2 gives privacy.html, 3 gives
        // service.html and 7 gives terms.html.
        AgreementFrag f = new AgreementFrag();
        Bundle args = new Bundle();
        args.putInt("initnum", initnum);
        f.setArguments(args);
        host.startFrag(f);
    }

    @Test
    public void startFragShowsFragmentAndBackKeyGoesToIt() {
        // Back must return to LoginFrag without finishing the activity, which shows that startFrag
        // keeps the previous fragment on the back stack.
        assertTrue(shown() instanceof LoginFrag);
        AccountMgtFrag mgt = new AccountMgtFrag();
        host.startFrag(mgt);
        assertSame(mgt, shown());
        assertSame(view("fragment_container"), mgt.getView().getParent());
        back();
        assertTrue(shown() instanceof LoginFrag);
        assertFalse(host.isFinishing());
    }

    @Test
    public void accountMgtBindsGuestThatNeedsUpgrade() {
        account("true");
        // Set to true first so the assertion at the end proves that clicking the bind row clears
        // it.
        RegistFrag.goToPrivacy = true;
        host.startFrag(new AccountMgtFrag());
        assertEquals(str("account_management"), text("frg_title"));
        assertEquals(View.GONE, view("close").getVisibility());
        view("liny_001").performClick();
        assertTrue(shown() instanceof RegistFrag);
        assertTrue(sdk.info.isNeedUpgrade());
        assertEquals(1, sdk.info.getShowNum());
        assertFalse(RegistFrag.goToPrivacy);
    }

    @Test
    public void accountMgtGreysBoundAccountAndOpensOtherRows() {
        account("false");
        host.startFrag(new AccountMgtFrag());
        // A bound account (needUpgrade "false") gets a grey bind row; clicking it only shows a
        // toast, while the password row still opens ChangePsdFrag.
        assertEquals(Color.GRAY, ((ColorDrawable) view("liny_001").getBackground()).getColor());
        assertEquals(str("no_need_bind"), text("bind_tv"));
        view("liny_001").performClick();
        assertEquals(str("no_need_bind"), ShadowToast.getTextOfLatestToast());
        view("liny_002").performClick();
        assertTrue(shown() instanceof ChangePsdFrag);

        // With no account at all, the bind row opens RegistFrag with showNum 3, not the 1 used for
        // a guest that needs an upgrade.
        sdk.account = null;
        host.startFrag(new AccountMgtFrag());
        view("liny_001").performClick();
        assertTrue(shown() instanceof RegistFrag);
        assertEquals(3, sdk.info.getShowNum());

        host.startFrag(new AccountMgtFrag());
        view("back").performClick();
        assertTrue(shown() instanceof LoginFrag);
    }

    @Test
    public void agreementShowsPrivacyAndGoesBackToRegist() {
        // Cleared first, so the true read after pressing back can only come from leaving the
        // privacy page.
        RegistFrag.goToPrivacy = false;
        agreement(2);
        assertEquals(str("a_policies"), text("frg_title"));
        assertEquals(Constants.SERVER_URL + "/privacy.html", page());
        view("back").performClick();
        assertTrue(shown() instanceof RegistFrag);
        assertTrue(RegistFrag.goToPrivacy);
    }

    @Test
    public void agreementPageByMessageOrArgument() {
        AgreementFrag byMessage = new AgreementFrag();
        // Message 1 is handled on the main looper before the fragment is attached, and it selects
        // the privacy page without any initnum argument; back then lands on NewerFragment rather
        // than RegistFrag.
        byMessage.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        host.startFrag(byMessage);
        assertEquals(str("a_policies"), text("frg_title"));
        assertEquals(Constants.SERVER_URL + "/privacy.html", page());
        back();
        assertTrue(shown() instanceof NewerFragment);

        RegistFrag.goToPrivacy = false;
        agreement(3);
        assertEquals(str("a_services"), text("frg_title"));
        assertEquals(Constants.SERVER_URL + "/service.html", page());
        WebView web = (WebView) view("webView1");
        // The client takes over the link and loads it in the same WebView, so the next page() call
        // returns it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x.test/next"));
        assertEquals("http://x.test/next", page());
        back();
        assertTrue(shown() instanceof RegistFrag);
        assertTrue(RegistFrag.goToPrivacy);

        agreement(7);
        assertEquals(Constants.SERVER_URL + "/terms.html", page());
    }
}
