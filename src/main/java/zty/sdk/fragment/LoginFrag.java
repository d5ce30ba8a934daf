package zty.sdk.fragment;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import zty.sdk.activity.LoginActivity;
import zty.sdk.game.GameSDK;
import zty.sdk.http.HttpCallback;
import zty.sdk.http.JsonParser;
import zty.sdk.model.Account;
import zty.sdk.model.UserInfo;

/**
 * 用设备id登录，成功后通知登录监听并关闭登录页面
 */
public class LoginFrag extends BaseFragment implements LoginActivity.LKeyListener {

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_id", sdk.deviceId);
        params.put("game_id", sdk.gameId);
        GameSDK.request(activity, "/login", params, new JsonParser<JSONObject>(JSONObject.class),
                new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (!"1".equals(result.getString("result"))) {
                            onFailure(0, result.getString("msg"));
                            return;
                        }
                        sdk.account = result.toJavaObject(Account.class);
                        sdk.userInfo = result.toJavaObject(UserInfo.class);
                        sdk.loginListener.onLoginSucess(Integer.parseInt(sdk.userInfo.getUserId()),
                                result.getString("sign"));
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int errorcode, String message) {
                        sdk.makeToast(message);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sdk.loginListener.onLoginCancelled();
            activity.finish();
        }
        return false;
    }
}
