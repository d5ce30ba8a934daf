/*
 * Looks up resource ids by name in the context's own package through Resources.getIdentifier, for
 * the string, layout and id types.
 */
package zty.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class Helper {
    public static int getResStr(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, so callers should check for
     * 0 before using the id.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
