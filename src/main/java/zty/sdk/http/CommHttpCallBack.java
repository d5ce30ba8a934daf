/*
 * Adapts HTTP results to a CommListenter: failures pass straight through, but a null success
 * result is dropped, so the listener hears nothing for it.
 */
package zty.sdk.http;

/**
 * 通用的http回掉通知
 */
public class CommHttpCallBack<T> {
    private CommListenter<T> listener;

    public CommHttpCallBack(CommListenter<T> listener) {
        this.listener = listener;
    }

    public void onFailure(int errorcode, String message) {
        listener.onCommFailure(errorcode, message);
    }


    public void onSuccess(T t) {
        if (t !=null) {
            listener.onCommSuccess(t);
        }
    }
}
