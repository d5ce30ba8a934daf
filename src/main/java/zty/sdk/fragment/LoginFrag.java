package zty.sdk.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import zty.sdk.activity.LoginActivity;
import zty.sdk.utils.Helper;

/**
 * 登录页面：用设备id登录，成功后通知登录监听并关闭登录页面；也可进入账号管理
 */
public class LoginFrag extends BaseFragment implements View.OnClickListener, LoginActivity.LKeyListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(Helper.getLayoutId(activity, "f_login"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        findViewById(Helper.getResId(activity, "login_btn")).setOnClickListener(this);
        findViewById(Helper.getResId(activity, "account_mgt")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Helper.getResId(activity, "account_mgt")) {
            startFragment(new AccountMgtFrag());
        } else {
            send("/login", sdk.userParams());
        }
    }

    @Override
    public void onAnswer(JSONObject result) {
        logIn(result);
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
