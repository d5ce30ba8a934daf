/*
 * Login callback: a user id and sign on success, or a call for cancel.
 */
package zty.sdk.listener;

public interface GameSDKLoginListener {
    void onLoginSucess(int userid, String sign);

    void onLoginCancelled();
}
