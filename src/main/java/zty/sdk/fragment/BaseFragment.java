/*
 * Gives the SDK's fragments shared plumbing. onAttach caches the host activity and the GameSDK
 * singleton used by the other methods and by subclasses. startFragment hands navigation to the
 * host, and send posts requests whose accepted answers arrive in the overridable onAnswer. logIn
 * stores the parsed account and user, reports the login and closes the host. Each fragment owns a
 * Handler that calls back into handleMessage, which subclasses override.
 */
package zty.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import zty.sdk.activity.LoginActivity;
import zty.sdk.activity.PaymentActivity;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.http.HttpCallback;
import zty.sdk.http.JsonParser;
import zty.sdk.model.Account;
import zty.sdk.model.UserInfo;
import zty.sdk.utils.Helper;

public class BaseFragment extends Fragment implements Handler.Callback{
	public Activity activity;
	public GameSDK sdk;
	public Handler handler = new Handler(this);

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		sdk = GameSDK.getInstance();
	}

	/**
	 * Only LoginActivity and PaymentActivity hosts switch screens; under any other host, or before
	 * onAttach sets activity, the call does nothing.
	 */
	public void startFragment(BaseFragment f) {
		if(activity instanceof LoginActivity){
			((LoginActivity)activity).startFrag(f);
		}else if(activity instanceof PaymentActivity){
			((PaymentActivity)activity).startFragment(f);
		}
	}


	/**
	 * This searches the whole activity view tree, not just this fragment's view, and returns null
	 * once detached. The cast is unchecked, so the caller's declared type must match the view, or
	 * a ClassCastException is thrown at the assignment.
	 */
	public <T extends View> T findViewById(int id){
		Activity activity = getActivity();
		if(activity == null)
			return null;
		return (T)activity.findViewById(id);
	}
	/**
	 * POSTs params to SERVER_URL + path. An answer whose result is "1" goes to onAnswer; the msg
	 * of a refused answer, or the message of a failed request, is toasted.
	 */
	public void send(String path, Map<String, Object> params) {
		GameSDK.request(activity, path, params, new JsonParser<JSONObject>(JSONObject.class),
				new HttpCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						if (result == null) {
							onFailure(Constants.ERROR_CODE_SYS, Constants.NO_RESULT);
						} else if ("1".equals(result.getString("result"))) {
							onAnswer(result);
						} else {
							onFailure(0, result.getString("msg"));
						}
					}

					// errorcode is not used; only the message reaches the user.
					@Override
					public void onFailure(int errorcode, String message) {
						sdk.makeToast(message);
					}
				});
	}

	public void onAnswer(JSONObject result) {
	}

	/**
	 * 登录成功：保存账号与用户，通知登录监听并关闭登录页面
	 */
	public void logIn(JSONObject result) {
		sdk.account = result.toJavaObject(Account.class);
		sdk.userInfo = result.toJavaObject(UserInfo.class);
		// getUserId must hold a decimal integer string, because Integer.parseInt throws otherwise.
		// The same JSON fills both Account and UserInfo.
		sdk.loginListener.onLoginSucess(Integer.parseInt(sdk.userInfo.getUserId()), result.getString("sign"));
		activity.finish();
	}

	/**
	 * name is a string resource name that Helper resolves, not display text.
	 */
	public void toast(String name) {
		sdk.makeToast(activity.getString(Helper.getResStr(activity, name)));
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
