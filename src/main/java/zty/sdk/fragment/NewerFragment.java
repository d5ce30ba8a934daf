package zty.sdk.fragment;

/**
 * Its screen is not part of this app's code.
 */
public class NewerFragment extends BaseFragment {
}
