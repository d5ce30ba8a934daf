/*
 * Callback for one request: a parsed result on success, or an error code and message.
 */
package zty.sdk.http;

/**
 * 接口请求回调
 */
public interface HttpCallback<T> {
    void onSuccess(T t);

    void onFailure(int errorcode, String message);
}
