package zty.sdk.fragment;

/**
 * Its screen is not part of this app's code.
 */
public class RegistFrag extends BaseFragment {
    /**
     * 从协议页返回时为true
     */
    public static boolean goToPrivacy;
}
