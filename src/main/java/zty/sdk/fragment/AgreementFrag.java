/*
 * Displays an agreement page in a WebView and returns to the screen that opened it. The integer
 * initnum comes from the fragment arguments or from a Handler message. It picks the title and URL:
 * 1 or 2 gives the privacy page, 3 the service page, and anything else the default terms page on
 * SERVER_URL. It later picks the back target too. Links followed inside the page load in the same
 * WebView.
 */
package zty.sdk.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import zty.sdk.activity.LoginActivity;
import zty.sdk.config.AgreementManager;
import zty.sdk.game.Constants;
import zty.sdk.utils.Helper;

public class AgreementFrag extends BaseFragment
        implements LoginActivity.LKeyListener
{
	private ImageView back;
	/**
	 * initnum is zero unless set, and zero keeps the default terms URL and makes goback do
	 * nothing.
	 */
	private int initnum;
	private ImageView close;
	private TextView agreementTv;
	private String URL = Constants.SERVER_URL+"/terms.html";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
			return inflater.inflate(Helper.getLayoutId(activity, "agreement_text"), container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {

		super.onActivityCreated(bundle);
		// The argument, when given, chooses the page before init() loads it; otherwise the value
		// set earlier through handleMessage stays.
		Bundle bundle2 = getArguments();  
		if (bundle2!=null){
			initnum = bundle2.getInt("initnum");
    	}
		init();
	}

	private void init() {
		back = findViewById(Helper.getResId(activity, "back"));
		close = findViewById(Helper.getResId(activity, "close"));
		agreementTv = findViewById(Helper.getResId(activity, "frg_title"));
		agreementTv.setTextSize(13);
		switch (initnum){
			case 1:
			case 2:
				agreementTv.setText(activity.getResources().getString(Helper.getResStr(activity, "a_policies")));
				URL = AgreementManager.getPrivacyAgreementUrl(getContext());
				break;
			case 3:
				agreementTv.setText(activity.getResources().getString(Helper.getResStr(activity, "a_services")));
				URL = AgreementManager.getServiceAgreementUrl(getContext());
				break;
			default:
				break;
		}
		close.setVisibility(View.GONE);
		WebView webview = findViewById(Helper.getResId(activity, "webView1"));
		webview.loadUrl(URL);
		// Loading the url in the same view and returning true keeps link clicks inside this
		// WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient() { 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
               view.loadUrl(url); 
               return true;  
           } 
       }); 
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
		}
		return false;
	}

	private void goback() {
		// Values 2 and 3 reopen RegistFrag with goToPrivacy set, and 1 returns to NewerFragment.
		// Any other value, such as the default 0, leaves this screen showing.
		if (initnum == 3||initnum == 2){
			RegistFrag.goToPrivacy = true;
			startFragment(new RegistFrag());
		}	
		if (initnum == 1){
			startFragment(new NewerFragment());
		}	
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what values below 100 count as a page choice; for example, what 3 selects the
		// service agreement. Larger codes leave initnum unchanged, and the base call then returns
		// false.
		if (msg.what < 100)
			initnum = msg.what;
		return super.handleMessage(msg);
	}

}
