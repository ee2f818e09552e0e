/*
 * Callbacks through which the presenter drives login navigation, the picture-code dialog, the SMS
 * resend timer and the reset result.
 */
package cc.dradebex.user.retrievepwd;

import android.graphics.Bitmap;

import cc.dradebex.inf.corework.mvp.BaseView;

public class RetrievePasswordContract {
    interface View extends BaseView {

        void navigateToLogin();
        void showImageCode(Bitmap bitmap);
        void onCodeSent();

        void onResetSuccess();
    }
}
