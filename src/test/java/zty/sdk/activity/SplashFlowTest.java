/*
 * Follows the launcher from the splash image through the privacy agreement dialog, its policy
 * link, the deny tip and the permission requests, to the hand-off to AppActivity. Dialogs are
 * always read as the latest one ShadowAlertDialog saw. Buttons are clicked only after their label
 * is checked, so a test stops on the wrong dialog. Permission answers go straight into
 * onRequestPermissionsResult with the code of the last request, where -1 means denied and 0
 * granted.
 */
package zty.sdk.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import support.Steps;
import zty.sdk.R;
import zty.sdk.config.AgreementManager;
import zty.sdk.game.Constants;
import zty.sdk.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE,
            WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE, PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends GameSplashActivity> controller;
    private GameSplashActivity splash;

    /** A launcher that also wants a permission the manifest does not ask for. */
    public static class WithCamera extends SplashActivity {
        @Override
        protected Permission[] onAddNeedRequestPermissions() {
            return new Permission[]{new Permission(Manifest.permission.CAMERA, "Camera")};
        }
    }

    private void launch(Class<? extends GameSplashActivity> type) {
        // setup() creates, starts, resumes and shows the activity before the splash delay is run.
        controller = Robolectric.buildActivity(type).setup();
        splash = controller.get();
        idleSplash();
    }

    private static void idleSplash() {
        // Moves the main looper clock three seconds, so tasks the splash posted with delays up to
        // that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private void click(int which, int label) {
        assertEquals(app.getString(label), dialog().getButton(which).getText().toString());
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String[] requested() {
        return shadowOf(splash).getLastRequestedPermission().requestedPermissions;
    }

    private void answer(String[] permissions, int... results) {
        // Answers with the request code of the last request so the activity matches the result to
        // what it asked.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, permissions, results);
    }

    @Test
    public void splashLeadsToAgreementWhoseLinkOpensThePrivacyPage() {
        assertEquals("https://" + app.getString(R.string.skey) + ".com/sdk", Constants.SERVER_URL); // first report's
        // Built without visible(), so the splash image is in place but the agreement dialog has
        // not appeared yet.
        controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash = controller.get();
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        assertNull(dialog());
        controller.visible();
        idleSplash();
        AlertDialog agreement = dialog();
        assertEquals(app.getString(R.string.friendly_reminders), title());
        TextView message = agreement.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        assertEquals(app.getString(R.string.privaty_policy_message), text.toString());
        String label = app.getString(R.string.privaty_policy_label);
        // Exactly one clickable span, and it covers just the policy label within the message.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(label, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Clicking the span starts WebActivity, whose WebView must load the URL AgreementManager
        // gives.
        links[0].onClick(message);
        WebActivity web = Steps.follow(splash, WebActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AgreementManager.getPrivacyAgreementUrl(web), shadowOf(page).getLastLoadedUrl());

        // coming back to the splash does not start it over
        controller.pause().resume();
        idleSplash();
        assertSame(agreement, dialog());
    }

    @Test
    public void denyShowsTipThatGoesBackToAgreementOrExits() {
        launch(SplashActivity.class);
        // Deny opens the tip. go_agree returns to the same agreement, and a second deny followed
        // by exit ends the splash without starting anything.
        click(BUTTON_NEGATIVE, R.string.deny);
        assertEquals(app.getString(R.string.tips), title());
        assertEquals(app.getString(R.string.deny_privacy_agreement_tip_message), shadowOf(dialog()).getMessage().toString());
        click(BUTTON_POSITIVE, R.string.go_agree);
        assertEquals(app.getString(R.string.friendly_reminders), title());
        assertTrue(dialog().isShowing());
        click(BUTTON_NEGATIVE, R.string.deny);
        click(BUTTON_NEGATIVE, R.string.exit);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsArePromptedAskedAgainThenSentToSettings() {
        // Phone state is granted up front, so only the two storage permissions are asked for.
        shadowOf(app).grantPermissions(PHONE);
        launch(SplashActivity.class);
        click(BUTTON_POSITIVE, R.string.agree);
        assertArrayEquals(new String[]{READ, WRITE}, requested());

        // Both denied: the prompt names storage once for the pair and leaves out the granted phone
        // state.
        answer(new String[]{READ, WRITE}, -1, -1);
        assertEquals(app.getString(R.string.permission_required), title());
        String message = shadowOf(dialog()).getMessage().toString();
        String storage = app.getString(R.string.storage_permission);
        assertTrue(message.contains(storage));
        assertEquals(message.indexOf(storage), message.lastIndexOf(storage));
        assertFalse(message.contains(app.getString(R.string.phone_state)));

        // Granting READ in between means complete asks again only for WRITE.
        shadowOf(app).grantPermissions(READ);
        click(BUTTON_POSITIVE, R.string.complete);
        assertArrayEquals(new String[]{WRITE}, requested());
        // A second denial sends the player to this app's details in Settings and finishes the
        // splash.
        answer(new String[]{WRITE}, -1);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedAnswerRecordsAgreementAndStartsGame() {
        LocalStorage storage = LocalStorage.getInstance(app);
        launch(WithCamera.class);
        click(BUTTON_POSITIVE, R.string.agree);
        assertArrayEquals(new String[]{READ, WRITE, PHONE}, requested());
        // Until the answer arrives the agreement is stored as empty and the splash stays open.
        assertEquals("", storage.getString("agree_privacy_agreement"));
        assertFalse(splash.isFinishing());

        // All three granted: the agreement is saved as "true" and AppActivity is started.
        answer(requested(), 0, 0, 0);
        assertEquals("true", storage.getString("agree_privacy_agreement"));
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
