/*
 * Turns the registration screen's JSON bodies into POST requests against URLs built by
 * NetworkConfig, and reports the results to the RegisterView. Each request method posts the given
 * string as the JSON body with OkGo and returns at once. Its callbacks later call into the view,
 * skipping it when getView() returns null. register and sendSmsCode parse the reply as
 * UserInfoBean through BeanCallback and send failures to showMessage. fetchImageCode hands the
 * decoded bitmap to showImageCode.
 */
package cc.dradebex.user.register;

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

public class RegisterPresenter extends BasePresenter<RegisterContract.RegisterView> {


    public RegisterPresenter(RegisterContract.RegisterView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    /**
     * Only forwards to the view, which routes to the login screen.
     */
    public void openLogin(){
        getView().navigateToLogin();
    }

    public void register(String params){

        // params is already a JSON string, and upJson sends it as the request body.
        PostRequest postRequest= OkGo.post(NetworkConfig.buildUrl(ApiEndpoints.brokerRegisterPath)).upJson(params);
        postRequest.execute(new BeanCallback(new AbstractResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                // The view can be detached by the time the reply arrives, hence the null check.
                if (getView()!=null){
                    getView().onRegisterSuccess();
                }
            }

            @Override
            public void onError(int resultCode, String message) {
                if (getView()!=null){
                    getView().showMessage(resultCode,message);
                }
            }
        },UserInfoBean.class));
    }
    /**
     * 发送短信验证码
     * */
    public void sendSmsCode(String params){
        PostRequest postRequest= OkGo.post(NetworkConfig.buildUrl(ApiEndpoints.proxyVerificationCodePath)).upJson(params);
        postRequest.execute(new BeanCallback(new AbstractResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                if (getView()!=null){
                    getView().onCodeSent();
                }
            }

            @Override
            public void onError(int resultCode, String message) {
                if (getView()!=null){
                    getView().showMessage(resultCode,message);
                }
            }
        },UserInfoBean.class));
    }

    /**
     * 获取注册图中验证码
     * */
    public void fetchImageCode(String params){
        PostRequest postRequest= OkGo.post(NetworkConfig.buildUrl(ApiEndpoints.imagePath)).upJson(params);
        // Only success is handled here, and the response body is the decoded captcha image.
        postRequest.execute(new BitmapCallback(){
            @Override
            public void onSuccess(Response<Bitmap> response) {
                if (getView()!=null){
                    getView().showImageCode(response.body());
                }
            }
        });
    }


}
