package org.cocos2dx.tools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Notch (display cutout) of the game's window.
 */
public class SpecialScreenAdaptation {
    public static float NotchHeight = 0;

    public static boolean getIshasNotch() {
        NotchHeight = 0;
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        WindowInsets insets = ((Activity) Cocos2dxActivity.getContext()).getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        NotchHeight = cutout.getSafeInsetTop();
        return true;
    }
}
