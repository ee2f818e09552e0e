/*
 * Converts dp to pixels and reads the screen width, both from the app's display metrics; the cast
 * truncates, so 10 dp at density 2.75 gives 27 px.
 */
package cc.dradebex.common;

import android.util.TypedValue;

public class DimenUtils {

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.get().getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }
}
