/*
 * Runs the parent application setup first, then hands this application to the game SDK's
 * initializer.
 */
package org.cocos2dx.lua;

import zty.sdk.activity.AgApplication;
import zty.sdk.game.GameSDK;

public class ELSApplication extends AgApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        GameSDK.initInApplication(this);
    }
}
