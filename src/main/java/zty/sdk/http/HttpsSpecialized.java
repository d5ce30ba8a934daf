/*
 * Sends POST requests through one request queue that every instance shares, and shows a progress
 * dialog while each request is in flight. A response string goes through the ResponseParser, and
 * its result, null included, reaches the HttpCallback's onSuccess. A Volley error becomes an error
 * code and message for onFailure. The dialog is closed on both paths before the callback runs.
 */
package zty.sdk.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

import zty.sdk.game.Constants;
import zty.sdk.utils.DeviceInfoUtil;
import zty.sdk.utils.DialogUtil;
import zty.sdk.utils.LogUtil;

/**
 * 基于Volley对http请求的特定化封装
 */
public class HttpsSpecialized<T> {
    //context
    private Context context;
    //请求队列
    private static RequestQueue requestQueue;
    //解析响应结果
    private ResponseParser<T> responseParser;
    //接口请求回调
    private HttpCallback<T> callBack;

    public HttpsSpecialized(Context context, ResponseParser<T> responseParser, HttpCallback<T> callBack) {
        this.context = context;
        this.responseParser = responseParser;
        this.callBack = callBack;
        // The queue is static, so it is built once from the first instance's context and then
        // reused; the check is repeated inside the lock so that two constructors racing still end
        // up with one queue.
        if (requestQueue == null) {
            synchronized (HttpsSpecialized.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
    }

    /**
     * 以POST方式发送请求，请求体为UTF-8编码的objdata
     */
    public void fetchData(String url, final String objdata) {
        LogUtil.d("GameSDK", "Volley-url:" + url);
        LogUtil.d("GameSDK", "Volley-postData:" + objdata);
        // Both listeners below close this dialog, so either outcome dismisses it.
        DialogUtil.showProgressDialog(context, "", 0L, null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("GameSDK", "Volley-response:" + response);
                        DialogUtil.closeProgressDialog();
                        callBack.onSuccess(responseParser.getResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley has no message for an HTTP error or a timeout: the status or the error's
                // kind tells it then.
                String message = error.getMessage();
                if (message == null) {
                    message = "Request failed: " + (error.networkResponse != null
                            ? "HTTP " + error.networkResponse.statusCode : error.getClass().getSimpleName());
                }
                LogUtil.d("GameSDK", "Volley-error:" + message);
                DialogUtil.closeProgressDialog();
                // The code starts from the system error and switches to the network code only when
                // the device reports no connection at the moment of failure.
                int errorcode = Constants.ERROR_CODE_SYS;
                if (!DeviceInfoUtil.is_network(context)) {
                    errorcode = Constants.ERROR_CODE_NET;
                }
                callBack.onFailure(errorcode, message);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null objdata gives a null body rather than an empty one.
                    return objdata == null ? null : objdata.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
                }
            }
        };
        // The request runs asynchronously: fetchData returns at once, and the listeners above
        // deliver the outcome later.
        requestQueue.add(stringRequest);
    }
}
