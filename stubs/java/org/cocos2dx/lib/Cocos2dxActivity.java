// Stand-in for the cocos2d-x engine activity: a plain Activity, no GL surface or GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    // No GL thread here: run on the caller's thread.
    public void runOnGLThread(Runnable r) {
        r.run();
    }
}
