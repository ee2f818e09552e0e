/*
 * Sends the three password-reset requests as JSON POSTs through OkGo and turns each reply into a
 * call on the view. requestImageCode decodes the reply as a bitmap for showImageCode. sendSmsCode
 * and resetPassword parse a UserInfoBean through BeanCallback and report success as onCodeSent or
 * onResetSuccess, and failure as showMessage with the error code. Each callback first checks
 * getView() for null and drops the reply if it is null. The presenter holds no state of its own;
 * the activity builds every JSON body.
 */
package cc.dradebex.user.retrievepwd;

import android.graphics.Bitmap;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.network.AbstractResultCallback;
import cc.dradebex.network.BeanCallback;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.user.ApiEndpoints;
import cc.dradebex.user.bean.UserInfoBean;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class RetrievePasswordPresenter extends BasePresenter<RetrievePasswordContract.View> {

    public RetrievePasswordPresenter(RetrievePasswordContract.View view) {
        super(view);
    }

    @Override
    public void start() {
        //do nothing
    }

    /**
     * Only bounces back to the view, which does the routing.
     */
    public void toLogin() {
        getView().navigateToLogin();
    }

    public void requestImageCode(String json) {
        System.out.println("---获取图片验证码参数="+json);
        // The endpoint path is turned into a full URL by NetworkConfig; the body is the phone-only
        // JSON from the activity.
        String url = NetworkConfig.buildUrl(ApiEndpoints.imagePath);
        ((PostRequest) OkGo.post(url)
                .upJson(json))
                .execute(new BitmapCallback(){
                    @Override
                    public void onSuccess(Response<Bitmap> resultBitmap) {
                        if (getView() != null) {
                            getView().showImageCode(resultBitmap.body());
                        }
                    }
                });
    }

    public void sendSmsCode(String json) {
        System.out.println("---获取短信验证码参数="+json);
        // The body carries the phone, the typed picture code and sendType.
        String url = NetworkConfig.buildUrl(ApiEndpoints.proxyVerificationCodePath);
        ((PostRequest) OkGo.post(url)
                .upJson(json))
                .execute(new BeanCallback(new AbstractResultCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean result) {
                        if (getView() != null) {
                            getView().onCodeSent();
                        }
                    }
                    @Override
                    public void onError(int errorCode, String message) {
                        // The server's error code is passed on unchanged; the view toasts the
                        // message only when the code is nonzero.
                        if (getView() != null) {
                            getView().showMessage(errorCode,message);
                        }
                    }
                },UserInfoBean.class));
    }

    /**
     * The body carries the phone, the SMS code and the new password; success makes the view toast
     * and close itself.
     */
    public void resetPassword(String json) {
        String url = NetworkConfig.buildUrl(ApiEndpoints.forgetPasswordPath);
        ((PostRequest) OkGo.post(url)
                .upJson(json))
                .execute(new BeanCallback(new AbstractResultCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean result) {
                        if (getView() != null) {
                            getView().onResetSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // This also dismisses the activity's progress dialog, which is showing
                        // during a reset.
                        if (getView() != null) {
                            getView().showMessage(errorCode,message);
                        }
                    }
                },UserInfoBean.class));
    }
}
