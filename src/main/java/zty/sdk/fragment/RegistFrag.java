package zty.sdk.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import zty.sdk.activity.LoginActivity;
import zty.sdk.utils.Helper;

/**
 * 绑定游客账号（showNum 1）或为本设备注册新账号（showNum 3），由账号管理打开
 */
public class RegistFrag extends BaseFragment implements View.OnClickListener, LoginActivity.LKeyListener {
    /**
     * 从协议页返回时为true
     */
    public static boolean goToPrivacy;
    private EditText account;
    private EditText password;
    private CheckBox agree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(Helper.getLayoutId(activity, "f_regist"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        account = findViewById(Helper.getResId(activity, "account"));
        password = findViewById(Helper.getResId(activity, "password"));
        agree = findViewById(Helper.getResId(activity, "agree"));
        agree.setChecked(goToPrivacy);
        TextView title = findViewById(Helper.getResId(activity, "frg_title"));
        title.setText(getString(Helper.getResStr(activity, isBind() ? "bind_account" : "register")));
        for (String name : new String[]{"back", "privacy", "terms", "submit"}) {
            findViewById(Helper.getResId(activity, name)).setOnClickListener(this);
        }
    }

    private boolean isBind() {
        return sdk.info.getShowNum() == 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Helper.getResId(activity, "back")) {
            startFragment(new AccountMgtFrag());
        } else if (id == Helper.getResId(activity, "privacy")) {
            showAgreement(2);
        } else if (id == Helper.getResId(activity, "terms")) {
            showAgreement(3);
        } else {
            submit();
        }
    }

    private void showAgreement(int initnum) {
        AgreementFrag agreementFrag = new AgreementFrag();
        Bundle args = new Bundle();
        args.putInt("initnum", initnum);
        agreementFrag.setArguments(args);
        startFragment(agreementFrag);
    }

    private void submit() {
        String name = account.getText().toString();
        String psd = password.getText().toString();
        if (name.isEmpty() || psd.isEmpty()) {
            toast("input_empty");
        } else if (!agree.isChecked()) {
            toast("agree_first");
        } else {
            Map<String, Object> params = sdk.userParams();
            params.put("username", name);
            params.put("password", psd);
            send(isBind() ? "/bind" : "/register", params);
        }
    }

    @Override
    public void onAnswer(JSONObject result) {
        if (isBind()) {
            sdk.account.setUsn(result.getString("usn"));
            sdk.account.setNeedUpgrade("false");
            toast("bind_succ");
            startFragment(new AccountMgtFrag());
        } else {
            logIn(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startFragment(new AccountMgtFrag());
        }
        return false;
    }
}
