// Stand-in for the AppsFlyer SDK in-app event type names.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
