/*
 * Static getters and setters over the private SharedPreferences file "shell_tree", which holds
 * first-run state, home, area, login credentials and the auth token. Every call goes through
 * AppContext.get(), so AppContext.init must have run first; writes use commit, which writes
 * synchronously, and its success result is not checked.
 */
package cc.dradebex.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cc.dradebex.common.AppContext;

public class UserPrefs {
    private UserPrefs() {
    }

    public static void setFirstRunDone(boolean firstRunDone) {
        SharedPreferences.Editor editor = editor();
        editor.putBoolean("first_run", firstRunDone);
        editor.commit();

        Log.d("shell_tree", "first_run has been cached with " + firstRunDone);
    }

    public static boolean isFirstRun() {
        // The stored flag means "first run done", so this returns its inverse: true until
        // setFirstRunDone(true) has been called.
        return !prefs().getBoolean("first_run", false);
    }

    public static void setHome(String home) {
        // Null or empty values are not written, so this setter cannot clear the key and the
        // previous value stays.
        if(!TextUtils.isEmpty(home)){
            SharedPreferences.Editor editor = editor();
            editor.putString("home", home);
            editor.commit();

            Log.d("shell_tree", "home has been cached with " + home);
        }
    }

    public static String getHome() {
        // Reads the same file as prefs(); a key that was never set gives "".
        return AppContext.get().getSharedPreferences("shell_tree", Context.MODE_PRIVATE).getString("home", "");
    }

    public static void setArea(String area) {
        if(!TextUtils.isEmpty(area)) {
            SharedPreferences.Editor editor = editor();
            editor.putString("area", area);
            editor.commit();

            Log.d("shell_tree", "area has been cached with " + area);
        }
    }

    public static String getArea() {
        return AppContext.get().getSharedPreferences("shell_tree", Context.MODE_PRIVATE).getString("area", "");
    }

    public static void setRememberPwd(boolean rememberPwd) {
        SharedPreferences.Editor editor = editor();
        editor.putBoolean("remember_pwd", rememberPwd);
        editor.commit();
    }

    public static boolean isRememberPwd() {
        return prefs().getBoolean("remember_pwd", false);
    }

    public static void setUserName(String userName) {
        SharedPreferences.Editor editor = editor();
        editor.putString("UserName", userName);
        editor.commit();
    }

    public static String getUserName() {
        return prefs().getString("UserName", "");
    }

    public static void setUserId(String userID) {
        SharedPreferences.Editor editor = editor();
        editor.putString("userID", userID);
        editor.commit();
    }

    public static void setPwd(String pwd) {
        SharedPreferences.Editor editor = editor();
        editor.putString("Pwd", pwd);
        editor.commit();
    }

    public static String getPwd() {
        return prefs().getString("Pwd", "");
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = editor();
        Log.d("shell_tree", "update token");
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken() {
        // Returns an empty string both before any token is saved and after clearToken.
        return prefs().getString("token", "");
    }

    public static void clearToken() {
        // Stores an empty string rather than removing the key, so WebPresenter still appends token
        // with an empty value.
        setToken("");
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("shell_tree", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editor() {
        return AppContext.get().getSharedPreferences("shell_tree", Context.MODE_PRIVATE).edit();
    }
}
