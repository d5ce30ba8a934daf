/*
 * Treats every orientation other than landscape, including undefined, as vertical.
 */
package zty.sdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {
    public static boolean isVerticalScreen(Resources resources) {
        return resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
