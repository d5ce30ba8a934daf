package zty.sdk.http;

/**
 * 通用的http回掉通知
 */
public class CommHttpCallBack<T> {
    private CommListenter<T> findPswListener;

    public CommHttpCallBack(CommListenter<T> findPswListener) {
        this.findPswListener = findPswListener;
    }

    public void onFailure(int errorcode, String message) {
        findPswListener.onCommFailure(errorcode, message);
    }


    /**
     * A null result is dropped silently, so the listener hears neither success nor failure.
     */
    public void onSuccess(T t) {
        if (t !=null) {
            findPswListener.onCommSuccess(t);
        }
    }
}
