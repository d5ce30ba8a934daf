package zty.sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import zty.sdk.fragment.BaseFragment;
import zty.sdk.utils.Helper;

/**
 * 支付页面，承载支付相关的Fragment
 */
public class PaymentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getLayoutId(this, "zty_fragment_container"));
    }

    public void startFragment(BaseFragment fragment) {
        LoginActivity.show(this, fragment);
    }
}
