/*
 * Tints the status bar and switches its icon colour for an activity's window; each call does
 * nothing on API levels below the one its feature needs.
 */
package cc.dradebex.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar, darkened by statusBarAlpha (0 keeps the colour, 255 is black).
     */
    public static void setColor(Activity activity, @ColorInt int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Per-channel scale, e.g. alpha 112 gives about 0.56 and turns red 200 into 112;
            // Color.rgb makes the result fully opaque.
            float a = 1 - statusBarAlpha / 255f;
            // The window must draw the system bar backgrounds itself, or the colour set next is
            // not shown.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
        }
    }

    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * A light status bar has dark icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Starts from the current flags, so only the light-status-bar bit changes and the
            // other system UI flags stay as they are.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
