/*
 * Receives either a parsed result on success, or an error code and message on failure.
 */
package zty.sdk.http;

/**
 * 通用的http回掉通知接口
 */
public interface CommListenter<T> {
    public void onCommSuccess(T t);

    public void onCommFailure(int errorcode, String message);

}
