package zty.sdk.config;

import android.content.Context;

import zty.sdk.game.Constants;
import zty.sdk.utils.LocalStorage;

/**
 * 隐私协议与服务协议
 */
public class AgreementManager {
    private static final String KEY_AGREE_PRIVACY = "agree_privacy_agreement";

    public static String getPrivacyAgreementUrl(Context context) {
        return Constants.SERVER_URL + "/privacy.html";
    }

    public static String getServiceAgreementUrl(Context context) {
        return Constants.SERVER_URL + "/service.html";
    }

    public static void agreeAppUsePrivacyAgreement(Context context) {
        LocalStorage.getInstance(context).putString(KEY_AGREE_PRIVACY, "true");
    }
}
