/*
 * Initialisation callback: an InitializeResult on success, else an error code and message.
 */
package zty.sdk.listener;

import zty.sdk.model.InitializeResult;

public interface InitializeListener {
    void onInitSuccess(InitializeResult result);

    void onFailure(int errorcode, String message);
}
