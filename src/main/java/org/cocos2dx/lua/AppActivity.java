package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.tools.CrashHandler;

import zty.sdk.game.Constants;

/**
 * The game's main activity: it runs the Lua game and keeps the SDK bridge.
 */
public class AppActivity extends Cocos2dxActivity {
    private ElsSdkClass elsSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.url = Constants.SERVER_URL + "/crash";
        CrashHandler.getInstance().init(this);
        elsSdk = new ElsSdkClass(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        elsSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        elsSdk.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        elsSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        elsSdk.onBackPressed();
    }
}
