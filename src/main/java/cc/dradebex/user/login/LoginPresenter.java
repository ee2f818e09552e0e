/*
 * Holds the login logic for the login view. It restores remembered credentials on start, stores
 * the remember choice, and posts the login JSON to the broker login endpoint through OkGo.
 * BeanCallback parses the reply into a UserInfoBean. On success the user id, name and token are
 * saved before the view is told, and on error the code and message go to showMessage. Both
 * callbacks check getView() for null before using the view.
 */
package cc.dradebex.user.login;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.network.AbstractResultCallback;
import cc.dradebex.network.BeanCallback;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.user.ApiEndpoints;
import cc.dradebex.user.account.AccountManager;
import cc.dradebex.user.bean.UserInfoBean;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

public class LoginPresenter extends BasePresenter<LoginContract.LoginView> {

    private AccountManager accountManager;

    public LoginPresenter(LoginContract.LoginView view) {
        super(view);
        accountManager = AccountManager.getInstance();
    }

    @Override
    public void start() {
        // Prefill happens only when the flag is set, so credentials left in prefs after the flag
        // is cleared are never shown.
        if (accountManager.isRemembered()) {
            getView().fillCredentials(accountManager.getSavedUserName(),
                    accountManager.getSavedPassword());
            getView().setRemembered(accountManager.isRemembered());
        }
    }

    public void navigateToRegister() {
        getView().openRegister();
    }

    public void navigateToRetrieve() {
        getView().openRetrieve();
    }

    public void rememberCredentials(String username, String password, boolean remember) {
        if (remember) {
            accountManager.setRemember(true);
            accountManager.saveCredentials(username, password);
        } else {
            // Clears only the flag and keeps the saved username and password.
            accountManager.setRemember(false);
        }
    }

    public void saveUserInfo(UserInfoBean info) {
        accountManager.saveUserInfo(info);
    }

    public void login(String params) {
        String url = NetworkConfig.buildUrl(ApiEndpoints.brokerLoginPath);

        PostRequest request = OkGo.<UserInfoBean>post(url)
                .upJson(params);

        request.execute(new BeanCallback(new AbstractResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                // Saves the token before the view finishes, so whatever runs next can read it from
                // UserPrefs.
                saveUserInfo(userInfo);
                if (getView() != null) {
                    getView().onLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (getView() != null) {
                    getView().showMessage(code, message);
                }
            }
        }, UserInfoBean.class));
    }

}
