/*
 * Forwards each success and failure of the pay request unchanged to another HttpCallback, null
 * results included.
 */
package zty.sdk.http;

import zty.sdk.model.PayPreMessage;

/**
 * 支付请求接口回调
 */
public class PayWayReqHttpCb implements HttpCallback<PayPreMessage> {
    private HttpCallback<PayPreMessage> payWayCallBack;

    public PayWayReqHttpCb(HttpCallback<PayPreMessage> payWayCallBack) {
        this.payWayCallBack = payWayCallBack;
    }

    @Override
    public void onSuccess(PayPreMessage payPreMessage) {
        // Unlike CommHttpCallBack, there is no null check here, so the wrapped callback must
        // handle null itself.
        payWayCallBack.onSuccess(payPreMessage);
    }

    @Override
    public void onFailure(int errorcode, String message) {
        payWayCallBack.onFailure(errorcode, message);

    }

}
