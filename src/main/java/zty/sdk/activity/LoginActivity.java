package zty.sdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zty.sdk.fragment.BaseFragment;
import zty.sdk.fragment.LoginFrag;
import zty.sdk.utils.Helper;

/**
 * 登录页面，承载登录相关的Fragment
 */
public class LoginActivity extends FragmentActivity {

    public interface LKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getLayoutId(this, "zty_fragment_container"));
        startFrag(new LoginFrag());
    }

    public void startFrag(BaseFragment fragment) {
        show(this, fragment);
    }

    /**
     * The shown fragment's view goes before the new one is created: BaseFragment.findViewById
     * searches the whole activity, and screens share view ids.
     */
    static void show(FragmentActivity host, BaseFragment fragment) {
        FragmentManager manager = host.getSupportFragmentManager();
        int container = Helper.getResId(host, "fragment_container");
        Fragment shown = manager.findFragmentById(container);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commitNow();
        }
        manager.beginTransaction().add(container, fragment).commitNow();
    }

    /**
     * 按键交给当前显示的Fragment处理，返回键不关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(Helper.getResId(this, "fragment_container"));
        if (fragment instanceof LKeyListener) {
            ((LKeyListener) fragment).onKeyDown(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
