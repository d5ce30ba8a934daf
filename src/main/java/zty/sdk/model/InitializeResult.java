/*
 * Bean for the initialisation response, holding only a deviceId string.
 */
package zty.sdk.model;

/**
 * 初始化接口的响应
 */
public class InitializeResult {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
