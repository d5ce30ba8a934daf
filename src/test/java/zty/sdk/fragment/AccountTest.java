/*
 * Drives LoginActivity's account screens the way a player reaches them, against a fresh SdkServer
 * and a started game. Which form is up is read from the fragment in fragment_container. Fields and
 * controls are found by resource name through Helper.getResId and acted on in screen, and each
 * submitted form is judged by the toast it raises. Most tests first log in as the device's guest,
 * then open a new login screen and tap account_mgt. The register test skips the guest login, so
 * the same entry offers registration instead of binding.
 */
package zty.sdk.fragment;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ThirdSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.activity.LoginActivity;
import zty.sdk.game.GameSDK;
import zty.sdk.utils.Helper;

/** Account management as a player reaches it: Lua's doLogin, then taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    SdkServer server;
    AppActivity game;
    GameSDK sdk;
    /**
     * The login screen every helper acts on; set before any tap, by guestOpensAccountManagement or
     * directly.
     */
    LoginActivity screen;

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        game = Steps.startGame(server);
        sdk = GameSDK.getInstance();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in as the device's guest, then opens account management from a new login screen. */
    void guestOpensAccountManagement() {
        // The first login must finish so a guest account exists before a second login screen is
        // opened.
        Steps.idleUntil(Steps.login(game)::isFinishing);
        screen = Steps.openLogin(game);
        tap("account_mgt");
    }

    void tap(String name) {
        Steps.tap(screen, name);
    }

    void type(String name, String text) {
        ((TextView) screen.findViewById(Helper.getResId(screen, name))).setText(text);
    }

    String text(String name) {
        return ((TextView) screen.findViewById(Helper.getResId(screen, name))).getText().toString();
    }

    Object shown() {
        // Compared by identity in backByWord to tell that another fragment took its place.
        return screen.getSupportFragmentManager().findFragmentById(Helper.getResId(screen, "fragment_container"));
    }

    /** Submits the shown form and waits for the toast that answers it. */
    void submit(String toast) {
        // Cleared so an identical toast from an earlier submit cannot end the wait at once.
        ShadowToast.reset();
        tap("submit");
        Steps.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Touches the word on the back control, as a player would: the control shades while pressed, then goes back. */
    void backByWord() {
        Object from = shown();
        ImageView back = screen.findViewById(Helper.getResId(screen, "back"));
        // The word is taken as the second child of the back icon's parent.
        TextView word = (TextView) ((ViewGroup) back.getParent()).getChildAt(1);
        assertEquals("Back", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Centre of the word in window coordinates: a word at (100, 40) sized 60 by 20 is touched
        // at (130, 50).
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        Drawable shade = back.getDrawable().getCurrent();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // On press, the icon's current drawable must change to another object, showing its pressed
        // shade.
        assertNotSame(shade, back.getDrawable().getCurrent());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Waits for any other fragment, not a named one; the tests check which.
        Steps.idleUntil(() -> shown() != from);
    }

    @Test
    public void everyBackShowsItsWordAndATapOnTheWordGoesBack() {
        guestOpensAccountManagement();
        // liny_002 opens the password form for a guest; its back is checked first, then a chain of
        // three backs from the policy page.
        tap("liny_002");
        backByWord();
        tap("liny_001");
        tap("privacy");
        backByWord();
        assertTrue(shown() instanceof RegistFrag);
        backByWord();
        assertTrue(shown() instanceof AccountMgtFrag);
        backByWord();
        assertTrue(shown() instanceof LoginFrag);
    }

    @Test
    public void guestBindsThenChangesPassword() {
        guestOpensAccountManagement();
        tap("liny_001");
        assertEquals("Bind account", text("frg_title"));
        type("account", "hero");
        type("password", "pw1");
        tap("agree");
        submit("Account bound");
        assertTrue(shown() instanceof AccountMgtFrag);
        // Once bound, the bind entry turns grey.
        assertEquals(Color.GRAY, ((ColorDrawable) screen.findViewById(Helper.getResId(screen, "liny_001")).getBackground()).getColor());

        tap("liny_002");
        assertEquals("Change password", text("frg_title"));
        type("old_password", "pw1");
        type("new_password", "pw2");
        submit("Password changed");
        assertTrue(shown() instanceof AccountMgtFrag);

        // Back on the login form, logging in again shows the bound name and that no upgrade is
        // needed.
        tap("back");
        tap("login_btn");
        Steps.idleUntil(screen::isFinishing);
        assertEquals("hero", sdk.account.getUsn());
        assertEquals("false", sdk.account.getNeedUpgrade());
    }

    @Test
    public void registerWithNoAccountLogsIn() {
        ThirdSdk.setLoginHandler(5);
        // No guest login comes first here, so liny_001 offers Register, and a successful register
        // logs in and tells Lua handler 5.
        screen = Steps.openLogin(game);
        tap("account_mgt");
        tap("liny_001");
        assertEquals("Register", text("frg_title"));
        type("account", "newbie");
        type("password", "pw");
        tap("agree");
        tap("submit");
        Steps.idleUntil(screen::isFinishing);
        assertEquals("newbie", sdk.account.getUsn());
        assertEquals(sdk.userInfo.getUserId(), JSON.parseObject(
                Cocos2dxLuaJavaBridge.received.get(5).get(0)).getString("userid"));
    }

    @Test
    public void agreementFromTheFormComesBackAgreed() {
        guestOpensAccountManagement();
        tap("liny_001");
        tap("privacy");
        assertTrue(shown() instanceof AgreementFrag);
        assertEquals("Privacy Policy", text("frg_title"));
        tap("back");
        assertTrue(shown() instanceof RegistFrag);
        // Coming back from the policy page leaves the agree box ticked.
        assertTrue(((CheckBox) screen.findViewById(Helper.getResId(screen, "agree"))).isChecked());
        tap("terms");
        assertEquals("Terms of Service", text("frg_title"));
        tap("back");
        // The first back leaves the terms page, the second leaves the form.
        tap("back");
        assertTrue(shown() instanceof AccountMgtFrag);
    }

    @Test
    public void formsRefuseEmptyFieldsAnUncheckedBoxAndWhatTheServerRefuses() {
        guestOpensAccountManagement();
        tap("liny_002");
        submit("Please fill in every field");
        type("old_password", "x");
        type("new_password", "y");
        // With both fields filled, a guest is still refused until the account is bound.
        submit("Bind this guest account before changing its password");
        tap("back");

        tap("liny_001");
        type("account", "hero");
        submit("Please fill in every field");
        type("password", "pw1");
        submit("Please agree to the Privacy Policy and the Terms of Service");
        // None of the refusals so far reached the server.
        assertTrue(server.received("/bind").isEmpty());
        tap("agree");
        // The guest's own account name counts as taken.
        type("account", sdk.account.getUsn());
        submit("The account name " + sdk.account.getUsn() + " is taken");
        type("account", "hero");
        submit("Account bound");

        tap("liny_002");
        type("old_password", "wrong");
        type("new_password", "pw2");
        submit("Wrong old password");
        // A wrong old password keeps the form open.
        assertTrue(shown() instanceof ChangePsdFrag);
    }
}
