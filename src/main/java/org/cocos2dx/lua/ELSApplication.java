package org.cocos2dx.lua;

import android.app.Application;

import zty.sdk.game.GameSDK;

public class ELSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up the game SDK here, before any activity is created.
        GameSDK.initInApplication(this);
    }
}
