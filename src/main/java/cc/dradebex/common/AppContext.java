/*
 * Holds one process-wide Context that other code reads through static calls, so init must run
 * before get(); it also maps router paths to activity request codes.
 */
package cc.dradebex.common;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public class AppContext {
    private static Context appContext;

    /**
     * Once a context is stored, later calls leave it unchanged.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    public static Context get() {
        if (appContext == null) {
            throw new NullPointerException("instantiate appContext in Application before using it");
        }
        return appContext;
    }

    public static String getString(@StringRes int stringId) {
        return appContext.getString(stringId);
    }

    /**
     * Returns 7981 for "/passport/login", the code WebFragment.onActivityResult checks; a null,
     * empty or any other path gives -1.
     */
    public static int resolveRequestCode(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.equals("/passport/login")) {
                return 7981;
            }
        }

        return -1;
    }
}
