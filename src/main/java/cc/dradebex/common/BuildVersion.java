/*
 * Static API-level checks: isAtMostLollipop includes API 21 itself, and isBelowMarshmallow
 * excludes API 23.
 */
package cc.dradebex.common;

import android.os.Build;

public class BuildVersion {
    public static boolean isAtMostLollipop() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
    }

     public static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
