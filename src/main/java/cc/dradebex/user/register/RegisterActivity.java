/*
 * Runs the registration form: it collects name, phone, password, an optional referee phone and an
 * SMS code, validates them, and submits them through RegisterPresenter. Getting a code takes two
 * steps. A valid phone fetches an image captcha shown in a dialog, and confirming its text
 * requests the SMS; success then dismisses the dialog and locks the get-code button for 60
 * seconds. Registering shows a blocking progress dialog and starts LocationService, and the form
 * is turned into JSON and posted only when that service's ResultReceiver answers with code 455.
 * Presenter results come back through the RegisterView callbacks, which close the progress dialog
 * and then either finish the screen or show a toast.
 */
package cc.dradebex.user.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dradebex.common.CharSequenceUtils;
import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.location.LocationService;
import cc.dradebex.network.GsonHolder;
import cc.dradebex.network.RequestParams;
import cc.dradebex.passport.R;
import cc.dradebex.user.ItemPickerDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

@Route(path = "/user/register")
public class RegisterActivity extends BaseActivity<RegisterContract.RegisterView, RegisterPresenter> implements View.OnClickListener, RegisterContract.RegisterView {

    private EditText realNameEdit;
    private EditText phoneEdit;
    private EditText password1Edit;
    private EditText password2Edit;
    private EditText refereePhoneEdit;
    private TextView areaText;
    private EditText verifyCodeEdit;
    private TextView protocolText;

    private CheckBox agreeCheckBox;
    private Button registerButton;
    private Button getCodeButton;
    private TextView loginText;

    /**
     * Kept so that a refreshed captcha replaces the picture in the already open dialog, and so
     * that onCodeSent can dismiss it.
     */
    private ItemPickerDialog imageCodeDialog;

    /**
     * The current resend lock; it is replaced in onCodeSent and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * A blocking dialog created by the register click and closed by showMessage or
     * onRegisterSuccess; it stays null until the first register click.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Toolbar toolbar = findViewById(R.id.register_bar_top);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // bindViews must run first, because initInputs configures the fields that bindViews
        // assigns.
        bindViews();
        initInputs();
    }

    private void bindViews() {
        // Every form row is the same layout with the children container_edt and container_imv, so
        // the row container is looked up first to reach the right child.
        realNameEdit = findViewById(R.id.register_container_realname).findViewById(R.id.container_edt);
        phoneEdit = findViewById(R.id.register_container_phone).findViewById(R.id.container_edt);
        password1Edit = findViewById(R.id.register_container_password1).findViewById(R.id.container_edt);
        password2Edit = findViewById(R.id.register_container_password2).findViewById(R.id.container_edt);
        refereePhoneEdit = findViewById(R.id.register_container_referee_phone).findViewById(R.id.container_edt);
        areaText = findViewById(R.id.register_txv_area);
        verifyCodeEdit = findViewById(R.id.register_edt_getcode);
        agreeCheckBox = findViewById(R.id.register_chb);
        registerButton = findViewById(R.id.register_btn);
        protocolText = findViewById(R.id.register_txv_protocol);
        getCodeButton = findViewById(R.id.register_btn_getcode);
        loginText = findViewById(R.id.retrieve_txv_login);

        ImageView nameIcon = findViewById(R.id.register_container_realname).findViewById(R.id.container_imv);
        ImageView mobileIcon = findViewById(R.id.register_container_phone).findViewById(R.id.container_imv);
        ImageView pwdIcon1 = findViewById(R.id.register_container_password1).findViewById(R.id.container_imv);
        ImageView pwdIcon2 = findViewById(R.id.register_container_password2).findViewById(R.id.container_imv);
        ImageView refereePhoneIcon = findViewById(R.id.register_container_referee_phone).findViewById(R.id.container_imv);
        nameIcon.setImageResource(R.drawable.ic_register_name);
        mobileIcon.setImageResource(R.drawable.ic_register_phone);
        pwdIcon1.setImageResource(R.drawable.ic_register_pwd);
        pwdIcon2.setImageResource(R.drawable.ic_register_pwd);
        refereePhoneIcon.setImageResource(R.drawable.ic_register_referee);

        areaText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    private void initInputs() {
        realNameEdit.setHint(R.string.register_edt_hint1);
        password1Edit.setHint(R.string.register_edt_hint4);
        password2Edit.setHint(R.string.register_edt_hint5);
        refereePhoneEdit.setHint(R.string.register_edt_hint6);
        // Typing is capped at 20 characters here, and validateRegisterInput enforces a minimum of
        // 6, which gives a range of 6 to 20.
        password1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        password2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Capped at 11 characters, the exact length that both the get-code check and the register
        // check require.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        refereePhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        refereePhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        password1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected RegisterPresenter createPresenter(RegisterContract.RegisterView view) {
        return new RegisterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_btn_getcode) {
            // A captcha is requested only when the trimmed phone is non-empty and exactly 11
            // characters long.
            if (CharSequenceUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                showToast(getString(R.string.passport_hint_phone));
                return;
            }
            if (phoneEdit.getText().toString().trim().length() != 11) {
                showToast(getString(R.string.register_edt_hint9));
                return;
            }
            RequestParams params=buildPhoneParams();
            // Starts the code flow; the captcha arrives through showImageCode.
            presenter.fetchImageCode(GsonHolder.getGson().toJson(params));

        }else if (id == R.id.register_btn) {
            if (validateRegisterInput()) {
                // The dialog cannot be cancelled, so the form stays blocked until showMessage or
                // onRegisterSuccess dismisses it.
                progressDialog = ProgressDialog.show(this, "提示", "请稍等", false, false);
                Intent it = new Intent(this, LocationService.class);
                // The service reports back through addressReceiver. The registration request is
                // built and sent only there, so nothing is posted before the location result
                // arrives.
                it.putExtra("receiver", addressReceiver);
                startService(it);
            }
        }else if (id == R.id.retrieve_txv_login) {
            presenter.openLogin();

        }else if (id == R.id.register_txv_protocol) {
            // Opens ProtocolActivity through its route.
            ARouter.getInstance().build("/user/protocol").navigation();
        }else if (id == R.id.register_txv_area) {

        }
    }

    @Override
    public void showImageCode(Bitmap bitmap) {
        // When the dialog is already open, as after a refresh, only its picture is swapped and the
        // listeners stay in place. Otherwise a new dialog is built and wired.
        if (imageCodeDialog != null && imageCodeDialog.isShowing()) {
            ImageView codeImage = imageCodeDialog.findViewById(R.id.dialog_image);
            codeImage.setImageBitmap(bitmap);
        } else {
            imageCodeDialog = new ItemPickerDialog(this, R.layout.dialog_imagecode, new int[]{R.id.dialog_btn_confirm});
            imageCodeDialog.setOnDialogItemClickListener(new ItemPickerDialog.OnItemClickListener() {
                @Override
                public void onItemClick(ItemPickerDialog dialog, View view) {
                    if (view.getId() == R.id.dialog_btn_confirm) {
                        EditText popmsgEdit = dialog.findViewById(R.id.dialog_edt_code);
                        String code = popmsgEdit.getText().toString().trim();
                        if (CharSequenceUtils.isEmpty(code)) {
                            showToast("请输入图中验证码");
                            return;
                        }
                        RequestParams params=buildImageCodeParams(code);
                        // Sends Mobile, the typed captcha and sendType "1"; on success the
                        // presenter calls onCodeSent.
                        presenter.sendSmsCode(new Gson().toJson(params));
                    }
                }
            });
            imageCodeDialog.show();
            ImageView codeImage = imageCodeDialog.findViewById(R.id.dialog_image);
            Button refreshBtn = imageCodeDialog.findViewById(R.id.dialog_btn_refresh);
            codeImage.setImageBitmap(bitmap);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText popmsgEdit = imageCodeDialog.findViewById(R.id.dialog_edt_code);
                    // Clears any typed captcha and fetches a new one for the phone currently
                    // entered. The open dialog then gets the new picture through the first branch
                    // above.
                    if (!CharSequenceUtils.isEmpty(popmsgEdit.getText().toString().trim())) {
                        popmsgEdit.setText("");
                    }
                    RequestParams params=buildPhoneParams();
                    presenter.fetchImageCode(new Gson().toJson(params));
                }
            });
            ImageView closeImage = imageCodeDialog.findViewById(R.id.dialog_imv_close);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageCodeDialog.dismiss();
                }
            });
        }
    }

    @NonNull
    private RequestParams buildPhoneParams() {
        RequestParams params = new RequestParams();
        // The phone is read at call time, so a refresh after the phone has been edited asks for
        // the new number.
        params.params.put("Mobile", phoneEdit.getText().toString().trim());
        return params;
    }
    @NonNull
    private RequestParams buildImageCodeParams(String code) {
        RequestParams params = new RequestParams();
        params.params.put("Mobile", phoneEdit.getText().toString().trim());
        params.params.put("imageCode", code);
        params.params.put("sendType", "1");
        return params;
    }

    @NonNull
    private RequestParams buildRegisterParams() {
        // Values are trimmed the same way validateRegisterInput trims them, so what is sent is
        // what was checked; for example "  abc123 " is sent as "abc123".
        String realName = realNameEdit.getText().toString().trim();
        String phoneNumber = phoneEdit.getText().toString().trim();
        String codeNumber = verifyCodeEdit.getText().toString().trim();
        String password = password1Edit.getText().toString().trim();
        String referrerPhone = refereePhoneEdit.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.params.put("Name", realName);
        params.params.put("Mobile", phoneNumber);
        params.params.put("VerificationCode", codeNumber);
        params.params.put("Password", password);
        params.params.put("source", "1");
        params.params.put("_dataid", "mapBrokerRegister_Insert");
        // Optional values are added only when non-empty. An empty referee phone, or a location
        // field still at its "" default, leaves its key out.
        if (!CharSequenceUtils.isEmpty(referrerPhone)) {
            params.params.put("ReferralsPhone", referrerPhone);
        }
        if (!CharSequenceUtils.isEmpty(province)) {
            params.params.put("live_province", province);
        }
        if (!CharSequenceUtils.isEmpty(city)) {
            params.params.put("live_city", city);
        }
        if (!CharSequenceUtils.isEmpty(county)) {
            params.params.put("live_county", county);
        }
        return params;
    }
    @Override
    public void navigateToLogin() {
        ARouter.getInstance().build("/passport/login").navigation();
    }


    /**
     * 注册成功
     */
    @Override
    public void onRegisterSuccess() {
        // progressDialog was created by the register click that led to this request, so it is
        // non-null here.
        progressDialog.dismiss();
        finish();
    }

    /**
     * 短信发送成功
     */
    @Override
    public void onCodeSent() {
        // Starts a 60 second lock on the get-code button, ticking once per second, in place of
        // any running one.
        imageCodeDialog.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
    }


    /***********************
     *
     * 输入校验
     *
     ***********************/
    private boolean validateRegisterInput() {
        // The checks run in this order and stop at the first failure with a single toast: name,
        // phone present, phone of 11 characters, code, password present, password of at least 6
        // characters, repeat present, passwords equal, agreement box. The referee phone is
        // optional and is not checked.
        final String realName = realNameEdit.getText().toString().trim();
        final String phoneNumber = phoneEdit.getText().toString().trim();
        final String codeNumber = verifyCodeEdit.getText().toString().trim();
        final String password = password1Edit.getText().toString().trim();
        final String repeatPsw = password2Edit.getText().toString().trim();

        if (CharSequenceUtils.isEmpty(realName)) {
            showToast(getString(R.string.register_edt_hint1));
            return false;
        }
        if (CharSequenceUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.passport_hint_phone));
            return false;
        }
        if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast(getString(R.string.register_edt_hint9));
            return false;
        }
        if (CharSequenceUtils.isEmpty(codeNumber)) {
            showToast(getString(R.string.register_edt_hint3));
            return false;
        }
        if (CharSequenceUtils.isEmpty(password)) {
            showToast(getString(R.string.register_edt_hint4));
            return false;
        }
        // The length counts the trimmed text, so " abcde " has length 5 and fails.
        if (password1Edit.getText().toString().trim().length() < 6) {
            showToast("请输入长度6-20的密码");
            return false;
        }
        if (CharSequenceUtils.isEmpty(repeatPsw)) {
            showToast(getString(R.string.register_edt_hint5));
            return false;
        }
        // Both sides are trimmed, so "abc123" and "abc123 " count as equal.
        if (!password1Edit.getText().toString().trim().equals(password2Edit.getText().toString().trim())) {
            showToast(getString(R.string.register_edt_hint8));
            return false;
        }
        if (!agreeCheckBox.isChecked()) {
            showToast("请确认并同意");
            return false;
        }
        return true;
    }

    /**
     * Built with a null Handler, so onReceiveResult runs on whatever thread the service sends
     * from. The work is posted to the UI thread because it reads the form views.
     */
    private ResultReceiver addressReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            // Only result code 455 leads to registration; any other code is ignored here.
            if (resultCode == 455) {
                final Address address = resultData.getParcelable("result");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestParams params = buildRegisterParams();
                        // A null address still registers, just without registeredAddress and
                        // userlocation.
                        if (address != null) {
                            params.params.put("registeredAddress", address.getAddressLine(0));
                            //经度在前
                            double lat = 0;
                            // A missing coordinate is sent as 0; for example, latitude 31.2 with
                            // no longitude gives userlocation "0.0,31.2".
                            double lon = 0;
                            if (address.hasLatitude())
                                lat = address.getLatitude();
                            if (address.hasLongitude())
                                lon = address.getLongitude();
                            params.params.put("userlocation", lon + "," + lat);
                        }
                        // The presenter answers with onRegisterSuccess or showMessage.
                        presenter.register(GsonHolder.getGson().toJson(params));
                    }
                });
            }
        }
    };

    @Override
    public void showMessage(int resultCode, String message) {
        // Can be null when an SMS-code error arrives before any register click.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        // A result code of 0 only closes the dialog; any other code also shows the server message
        // as a toast.
        if (resultCode != 0) {
            showToast(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would keep ticking on the closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * These default to empty, which buildRegisterParams treats as absent.
     */
    private String province = "";
    private String city = "";
    private String county = "";


    /**
     * Locks getCodeButton while counting down and restores it when the count ends.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 42,700 ms left shows 42.
            long seconds = millisUntilFinished / 1000;
            if (seconds < 10) {
                getCodeButton.setText(seconds + "秒后重新发送");
            } else {
                getCodeButton.setText(seconds + "秒后重新发送");
            }
            // The button is made unclickable and gray on each tick; onFinish makes it clickable
            // again with the blue background.
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundResource(R.drawable.bg_button_gray);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("获取验证码");
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.bg_button_blue);
        }
    }

}
