/*
 * Holds only the EventType enum; CommonUtil.reportEvent sends the constant's name() as the event's
 * type field.
 */
package zty.sdk.model;

/**
 * 上报到平台的事件
 */
public class AppEvent {
    public enum EventType {
        SHOW_SPLASH_PAGE, SHOW_PROTOCOL_PAGE, PERMISSION_REQ, PERMISSION_RESP,
        FZ_RESP, FZ_CANCEL, DISANFANG_FZ_RESP, REPORT_FZ_RESULT_REQ, REPORT_FZ_RESULT_RESP,
        PATCH_ORDER_REQ, PATCH_ORDER_RESP, EXIST_PATCH_ORDER
    }
}
