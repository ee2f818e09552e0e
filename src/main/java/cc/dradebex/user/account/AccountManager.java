/*
 * Wraps UserPrefs in one shared instance for the login flow. It stores the remember flag, the
 * typed username and password, and the user id, name and token returned after login.
 */
package cc.dradebex.user.account;

import cc.dradebex.prefs.UserPrefs;
import cc.dradebex.user.bean.UserInfoBean;

/**
 * 登录用户信息管理类（单例）
 */
public class AccountManager {

    public static AccountManager instance = new AccountManager();

    public static final AccountManager getInstance() {
        return instance;
    }

    public void setRemember(boolean remember) {
        UserPrefs.setRememberPwd(remember);
    }

    public boolean isRemembered() {
        return UserPrefs.isRememberPwd();
    }

    public void saveCredentials(String username, String password) {
        UserPrefs.setUserName(username);
        UserPrefs.setPwd(password);
    }

    /**
     * Writes the server's userName over any name stored by saveCredentials, since both use
     * UserPrefs.setUserName.
     */
    public void saveUserInfo(UserInfoBean info) {
        UserPrefs.setUserId(info.userID);
        UserPrefs.setUserName(info.userName);
        UserPrefs.setToken(info.token);
    }

    public String getSavedUserName() {
        return UserPrefs.getUserName();
    }

    public String getSavedPassword() {
        return UserPrefs.getPwd();
    }

}
