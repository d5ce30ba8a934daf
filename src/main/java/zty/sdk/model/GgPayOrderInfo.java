/*
 * Bean for one purchase returned by Google Play billing, with every value, including time and
 * state, kept as a String. Only orderId, dataSignature and purchaseData have getters; the other
 * six fields can be set but not read back through this class, and fastjson's JSON.toJSONString,
 * which goes by getters, would leave those six out.
 */
package zty.sdk.model;

/**
 * Google支付返回的购买信息
 */
public class GgPayOrderInfo {
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String purchaseState;
    private String purchaseToken;
    private String orderId;
    private String developerPayload;
    /**
     * dataSignature and purchaseData stay as raw text rather than parsed objects, so the exact
     * characters are kept as received.
     */
    private String dataSignature;
    private String purchaseData;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }
}
