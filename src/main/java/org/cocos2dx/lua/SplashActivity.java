package org.cocos2dx.lua;

import android.app.Activity;

import zty.sdk.activity.GameSplashActivity;
import zty.sdk.activity.Permission;

/**
 * The launcher: the SDK's splash, then the game.
 */
public class SplashActivity extends GameSplashActivity {

    @Override
    protected Class<? extends Activity> getGameMainActivity() {
        return AppActivity.class;
    }

    @Override
    protected Permission[] onAddNeedRequestPermissions() {
        return null;
    }
}
