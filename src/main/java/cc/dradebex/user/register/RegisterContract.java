/*
 * Callbacks through which RegisterPresenter drives the registration screen's captcha, SMS-code,
 * login and success steps.
 */
package cc.dradebex.user.register;

import android.graphics.Bitmap;

import cc.dradebex.inf.corework.mvp.BaseView;

public class RegisterContract {
    interface RegisterView extends BaseView{
        void showImageCode(Bitmap bitmap);

        void navigateToLogin();

        void onRegisterSuccess();

        void onCodeSent();
    }
}
