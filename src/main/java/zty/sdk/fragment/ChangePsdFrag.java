package zty.sdk.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import zty.sdk.activity.LoginActivity;
import zty.sdk.utils.Helper;

/**
 * 修改密码：旧密码由服务器校验，由账号管理打开
 */
public class ChangePsdFrag extends BaseFragment implements View.OnClickListener, LoginActivity.LKeyListener {
    private EditText oldPassword;
    private EditText newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(Helper.getLayoutId(activity, "f_change_psd"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        oldPassword = findViewById(Helper.getResId(activity, "old_password"));
        newPassword = findViewById(Helper.getResId(activity, "new_password"));
        TextView title = findViewById(Helper.getResId(activity, "frg_title"));
        title.setText(getString(Helper.getResStr(activity, "change_password")));
        findViewById(Helper.getResId(activity, "back")).setOnClickListener(this);
        findViewById(Helper.getResId(activity, "submit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Helper.getResId(activity, "back")) {
            startFragment(new AccountMgtFrag());
            return;
        }
        String oldPsd = oldPassword.getText().toString();
        String newPsd = newPassword.getText().toString();
        if (oldPsd.isEmpty() || newPsd.isEmpty()) {
            toast("input_empty");
            return;
        }
        Map<String, Object> params = sdk.userParams();
        params.put("old_password", oldPsd);
        params.put("new_password", newPsd);
        send("/password", params);
    }

    @Override
    public void onAnswer(JSONObject result) {
        toast("change_psd_succ");
        startFragment(new AccountMgtFrag());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startFragment(new AccountMgtFrag());
        }
        return false;
    }
}
