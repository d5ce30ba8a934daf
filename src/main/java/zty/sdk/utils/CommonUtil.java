/*
 * Builds a map of event fields and passes it to GameSDK.report on the /event path, without waiting
 * for any result.
 */
package zty.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import zty.sdk.game.GameSDK;
import zty.sdk.model.AppEvent;

/**
 * 事件上报，发送后不关心结果
 */
public class CommonUtil {
    public static void reportEvent(Context context, int status, AppEvent.EventType type, GameSDK sdk,
                                   String payNo, String orderNo, String data) {
        // type must not be null, because type.name() is called on it; payNo, orderNo and data may
        // be null and are stored as they are.
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("type", type.name());
        event.put("status", status);
        event.put("pay_no", payNo);
        event.put("order_no", orderNo);
        event.put("data", data);
        // With a null sdk, device_id and user_id are left out of the map; with an sdk but no
        // userInfo, user_id is present with a null value.
        if (sdk != null) {
            event.put("device_id", sdk.deviceId);
            event.put("user_id", sdk.userInfo != null ? sdk.userInfo.getUserId() : null);
        }
        // 使用Application的context，不显示进度框
        GameSDK.report(context.getApplicationContext(), "/event", event);
    }

    /**
     * 上报本次查询到的需要补单的数量
     */
    public static void reportPatchOrder(Context context, int count, AppEvent.EventType type) {
        // Status is always 1, and the count travels as a decimal string in data, so a count of 3
        // is sent as "3".
        reportEvent(context, 1, type, GameSDK.getInstance(), null, null, String.valueOf(count));
    }

}
