/*
 * Response wrapper whose orderInfo stays an untyped fastjson JSONObject, so callers read its keys
 * themselves.
 */
package zty.sdk.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 下单接口的响应，orderInfo 为订单对象
 */
public class GoogleOrderInfo {
    private JSONObject orderInfo;

    public JSONObject getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(JSONObject orderInfo) {
        this.orderInfo = orderInfo;
    }
}
