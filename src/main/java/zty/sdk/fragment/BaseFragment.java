package zty.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import zty.sdk.activity.LoginActivity;
import zty.sdk.activity.PaymentActivity;
import zty.sdk.game.GameSDK;

public class BaseFragment extends Fragment implements Handler.Callback{
	public Activity activity;
	public GameSDK sdk;
	/**
	 * Messages arrive in handleMessage on the looper of the thread that created the fragment.
	 */
	public Handler handler = new Handler(this);

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		sdk = GameSDK.getOkInstance();
	}

	public void startFragment(BaseFragment f) {
		// Does nothing if the host is neither LoginActivity nor PaymentActivity.
		if(activity instanceof LoginActivity){
			((LoginActivity)activity).startFrag(f);
		}else if(activity instanceof PaymentActivity){
			((PaymentActivity)activity).startFragment(f);
		}
	}


	/**
	 * Searches the whole activity layout, not just this fragment's view. Returns null when
	 * detached.
	 */
	public <T extends View> T findViewById(int id){
		Activity activity = getActivity();
		if(activity == null)
			return null;
		return (T)activity.findViewById(id);
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
