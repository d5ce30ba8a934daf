/*
 * Shows the account management screen inside the login flow: it inflates the f_account_mgt layout,
 * sets the title, hides the close button and greys the binding row when the current account needs
 * no upgrade. Clicks lead to the password change screen, to RegistFrag for binding or registering,
 * or back to LoginFrag, and the back key also returns to LoginFrag. It reads the shared
 * sdk.account and, before opening RegistFrag, writes sdk.info and the static
 * RegistFrag.goToPrivacy flag.
 */
package zty.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zty.sdk.activity.LoginActivity;
import zty.sdk.utils.Helper;

public class AccountMgtFrag extends BaseFragment implements View.OnClickListener
        ,LoginActivity.LKeyListener{

    private ImageView back;
    private TextView accountMgTitle;
    private ImageView close;
    private TextView bindTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        return inflater.inflate(Helper.getLayoutId(activity, "f_account_mgt"),
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // initView runs here rather than in onCreateView because its lookups go through the host
        // activity, which can find the inflated views only after they are attached.
        initView();
    }

    private void initView() {
        back = findViewById(Helper.getResId(activity, "back"));
        close = findViewById(Helper.getResId(activity, "close"));
        bindTV = findViewById(Helper.getResId(activity, "bind_tv"));
        accountMgTitle = findViewById(Helper.getResId(activity, "frg_title"));
        close.setVisibility(View.GONE);
        LinearLayout bindLayout = findViewById(Helper.getResId(activity, "liny_001"));
        LinearLayout changePsdLayout = findViewById(Helper.getResId(activity, "liny_002"));

        accountMgTitle.setText(activity.getResources().getString(Helper.getResStr(activity, "account_management")));
        // Only needUpgrade decides the greying, since the inner test is the one that acts. For
        // example, isauto 0 with needUpgrade "true" passes the outer test but fails the inner one,
        // so the row stays active. With no account, nothing is greyed.
        if (null != sdk.account &&
                (sdk.account.getIsauto() != 1
                        || !sdk.account.getNeedUpgrade().equals("true"))){
            //变灰
            if (!sdk.account.getNeedUpgrade().equals("true")){
                bindLayout.setBackgroundColor(Color.GRAY);
                bindTV.setText(getResources().getString(Helper.getResStr(activity, "no_need_bind")));
            }

        }
        back.setOnClickListener(this);
        // The close button still gets a listener although it is hidden, and onClick has no branch
        // for its id.
        close.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        changePsdLayout.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
        }
        return false;
    }

    private void goBack() {
        startFragment(new LoginFrag());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared against values that Helper resolves by name at runtime, and a switch
        // needs compile-time constants, so this is a chain of if tests.
        if(id == Helper.getResId(activity, "liny_002")){//修改密码
            startFragment(new ChangePsdFrag());

        }else if(id == Helper.getResId(activity, "liny_001")){//绑定账号
            if(null != sdk.account){
                // This repeats the needUpgrade test from initView. A greyed row only shows a
                // toast. Otherwise RegistFrag opens in upgrade mode, with showNum 1 and
                // goToPrivacy cleared. With no account at all, RegistFrag opens with showNum 3.
                if (sdk.account.getNeedUpgrade().equals("true")){
                    RegistFrag registFrag = new RegistFrag();
                    sdk.info.setNeedUpgrade(true);
                    sdk.info.setShowNum(1);
                    RegistFrag.goToPrivacy = false;
                    startFragment(registFrag);
                }else {
                    sdk.makeToast(getResources().getString(Helper.getResStr(activity, "no_need_bind")));
                }
            }else {
                RegistFrag registFrag = new RegistFrag();
                sdk.info.setShowNum(3);
                startFragment(registFrag);
            }

        }else if(id == Helper.getResId(activity, "back")){//返回
           startFragment(new LoginFrag());
        }
    }




}
