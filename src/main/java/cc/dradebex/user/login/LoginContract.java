/*
 * Declares the callbacks LoginPresenter drives on the login screen: navigation, prefill of saved
 * credentials and remember state, and login success.
 */
package cc.dradebex.user.login;

import cc.dradebex.inf.corework.mvp.BaseView;

public interface LoginContract {

    interface LoginView extends BaseView {

        void openRegister();
        void openRetrieve();

        void fillCredentials(String username, String password);

        void setRemembered(boolean checked);

        void onLoginSuccess();

    }
}
