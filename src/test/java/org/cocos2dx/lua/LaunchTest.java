/*
 * Checks the launcher path: with permissions granted up front, accepting the agreement dialog
 * starts AppActivity, and the activity built from that intent is the same one
 * ElsSdkClass.share().getAppActivity() returns.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherLeadsToAppActivityWithTheSdkBridge() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash show the agreement dialog before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the posted start, so getNextStartedActivity is not null.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the intent the splash started, so it sees whatever that
        // intent carries.
        AppActivity game = Steps.keepJvm(Robolectric.buildActivity(AppActivity.class, next).setup().get());
        assertSame(game, ElsSdkClass.share().getAppActivity());
    }
}
