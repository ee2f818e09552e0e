/*
 * Drives a password-reset screen in which the user enters a phone number, passes a picture-code
 * challenge to get an SMS code, and sets a new password twice. Tapping get-code checks the phone
 * and asks the presenter for a picture code. showImageCode opens a dialog for it, and its confirm
 * button requests the SMS, whose success lands in onCodeSent. Tapping reset runs checkInput, shows
 * a progress dialog and posts the reset, which ends in onResetSuccess or showMessage. The fields
 * imageCodeDialog, countDown and progressDialog carry state between these callbacks.
 */
package cc.dradebex.user.retrievepwd;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.dradebex.common.CharSequenceUtils;
import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.network.RequestParams;
import cc.dradebex.passport.R;
import cc.dradebex.user.ItemPickerDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

@Route(path = "/user/retrieve")
public class RetrievePasswordActivity extends BaseActivity<RetrievePasswordContract.View, RetrievePasswordPresenter> implements View.OnClickListener, RetrievePasswordContract.View {

    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnRetrieve;
    private TextView tvLogin;
    /**
     * Created by showImageCode and reused only while it is still showing; once dismissed, the next
     * picture code builds a fresh dialog.
     */
    private ItemPickerDialog imageCodeDialog;
    /**
     * At most one countdown is running: onCodeSent cancels the old one before starting a new one,
     * and onDestroy cancels it.
     */
    private CodeCountDown countDown;
    /**
     * Set only when a reset request starts; showMessage dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();
        Toolbar retrieveBarTop = findViewById(R.id.retrieve_bar_top);
        retrieveBarTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        // The phone and both password rows reuse the same child ids (container_edt,
        // container_imv), so each field is looked up inside its own container rather than from the
        // activity root.
        etPhone = findViewById(R.id.retrieve_container_phone).findViewById(R.id.container_edt);
        etCode = findViewById(R.id.retrieve_edt_code);
        btnGetCode = findViewById(R.id.retrieve_btn_getcode);
        etPassword = findViewById(R.id.retrieve_container_password1).findViewById(R.id.container_edt);
        etConfirmPassword = findViewById(R.id.retrieve_container_password2).findViewById(R.id.container_edt);
        btnRetrieve = findViewById(R.id.retrieve_btn);
        tvLogin = findViewById(R.id.retrieve_txv_login);
        ImageView ivPhone = findViewById(R.id.retrieve_container_phone).findViewById(R.id.container_imv);
        ImageView ivPwd1 = findViewById(R.id.retrieve_container_password1).findViewById(R.id.container_imv);
        ImageView ivPwd2 = findViewById(R.id.retrieve_container_password2).findViewById(R.id.container_imv);
        ivPhone.setImageResource(R.drawable.ic_register_phone);
        ivPwd1.setImageResource(R.drawable.ic_register_pwd);
        ivPwd2.setImageResource(R.drawable.ic_register_pwd);
        btnRetrieve.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        // Must run after the lookups above, since it configures the fields they assign.
        setupInputs();
    }

    private void setupInputs() {
        etPassword.setHint(R.string.register_edt_hint4);
        etConfirmPassword.setHint(R.string.register_edt_hint5);
        // The 11-character cap stops longer input, so the later length != 11 checks only catch
        // numbers that are too short.
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // Together with the minimum of 6 in checkInput, this gives the 6 to 20 range the toast
        // mentions.
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etConfirmPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The password variation only takes effect combined with a class, so TYPE_CLASS_TEXT is
        // added to mask the input.
        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected RetrievePasswordPresenter createPresenter(RetrievePasswordContract.View view) {
        // The activity itself is handed to the presenter as its view.
        return new RetrievePasswordPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Because of the &&, checkInput runs only for the reset button, and an invalid form just
        // shows its toast and sends nothing.
        if (id == R.id.retrieve_btn && checkInput()) {
            // The progress dialog is modal and not cancelable, so it stays up until showMessage
            // dismisses it.
            progressDialog = ProgressDialog.show(this,"提示","请稍等",false,false);
            //获取找回密码请求参数
            // The params are serialized with Gson into the JSON body the presenter posts.
            RequestParams params = buildResetRequest();
            Gson gson = new Gson();
            presenter.resetPassword(gson.toJson(params));
        } else if (id == R.id.retrieve_btn_getcode) {
            // Get-code needs only the phone, so these are the first two checks of checkInput
            // repeated; for example a 10-digit number gets the register_edt_hint9 toast.
            if (CharSequenceUtils.isEmpty(etPhone.getText().toString().trim())) {
                showToast(getString(R.string.passport_hint_phone));
            } else if (etPhone.getText().toString().trim().length() != 11) {
                showToast(getString(R.string.register_edt_hint9));
            } else {
                //获取图片验证码请求参数
                RequestParams params = buildSendCodeRequest();
                Gson gson = new Gson();
                // The reply arrives as a bitmap in showImageCode.
                presenter.requestImageCode(gson.toJson(params));
            }
        } else if (id == R.id.retrieve_txv_login) {
            //返回页面,跳转登录页
            presenter.toLogin();
        }
    }

    @Override
    public void showImageCode(Bitmap bitmap) {
        // A dialog already on screen only has its image swapped, which is what happens after its
        // refresh button asks for a new code.
        if (imageCodeDialog != null) {
            if (imageCodeDialog.isShowing()) {
                ((ImageView) imageCodeDialog.findViewById(R.id.dialog_image)).setImageBitmap(bitmap);
                return;
            }
        }
        // Only the confirm button is routed through the item listener; refresh and close are wired
        // separately below.
        imageCodeDialog = new ItemPickerDialog(this, R.layout.dialog_imagecode, new int[]{R.id.dialog_btn_confirm});
        imageCodeDialog.setOnDialogItemClickListener(new ItemPickerDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ItemPickerDialog dialog, View view) {
                if (view.getId() == R.id.dialog_btn_confirm) {
                    //发送短信验证码
                    String code = ((EditText) dialog.findViewById(R.id.dialog_edt_code)).getText().toString().trim();
                    // An empty picture code stops here, before any SMS request is made.
                    if (CharSequenceUtils.isEmpty(code)) {
                        showToast("请输入图中验证码");
                        return;
                    }
                    RequestParams params = buildImageCodeRequest(code);
                    Gson gson = new Gson();
                    presenter.sendSmsCode(gson.toJson(params));
                }
            }
        });
        imageCodeDialog.show();

        final ImageView imvCode = imageCodeDialog.findViewById(R.id.dialog_image);
        final Button btnRefresh = imageCodeDialog.findViewById(R.id.dialog_btn_refresh);
        imvCode.setImageBitmap(bitmap);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text belonged to the old image, so it is cleared before the new image
                // is requested; the reply then takes the isShowing branch at the top.
                EditText editText = imageCodeDialog.findViewById(R.id.dialog_edt_code);
                if (!CharSequenceUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.setText("");
                }
                RequestParams params = buildSendCodeRequest();
                Gson gson = new Gson();
                presenter.requestImageCode(gson.toJson(params));
            }
        });
        imageCodeDialog.findViewById(R.id.dialog_imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses, so the next showImageCode call builds a new dialog.
                imageCodeDialog.dismiss();
            }
        });
    }

    @NonNull
    private RequestParams buildImageCodeRequest(String code) {
        RequestParams params = new RequestParams();
        params.params.put("Mobile", etPhone.getText().toString().trim());
        params.params.put("imageCode", code);
        params.params.put("sendType", "2");
        return params;
    }

    @NonNull
    private RequestParams buildSendCodeRequest() {
        RequestParams params = new RequestParams();
        params.params.put("Mobile", etPhone.getText().toString().trim());
        return params;
    }

    @NonNull
    private RequestParams buildResetRequest() {
        RequestParams params = new RequestParams();
        params.params.put("Mobile", etPhone.getText().toString().trim());
        params.params.put("imageCode", etCode.getText().toString().trim());
        params.params.put("Password", etPassword.getText().toString().trim());
        return params;
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns false. For
     * example, a valid phone, code "1234" and password "abc12" stop at the length check (5 < 6).
     * All values are trimmed first, so "abc123 " and "abc123" count as equal.
     */
    private boolean checkInput() {
        if (CharSequenceUtils.isEmpty(etPhone.getText().toString().trim())) {
            showToast(getString(R.string.passport_hint_phone));
            return false;
        } else if (etPhone.getText().toString().trim().length() != 11) {
            showToast(getString(R.string.register_edt_hint9));
            return false;
        } else if (CharSequenceUtils.isEmpty(etCode.getText().toString().trim())) {
            showToast(getString(R.string.register_edt_hint3));
            return false;
        } else if (CharSequenceUtils.isEmpty(etPassword.getText().toString().trim())) {
            showToast(getString(R.string.register_edt_hint4));
            return false;
        } else if (etPassword.getText().toString().trim().length() < 6) {
            showToast("请输入长度6-20的密码");
            return false;
        } else if (CharSequenceUtils.isEmpty(etConfirmPassword.getText().toString().trim())) {
            showToast(getString(R.string.register_edt_hint5));
            return false;
        } else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            showToast(getString(R.string.register_edt_hint8));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void navigateToLogin() {
        // Opens the login screen by its ARouter path; toLogin in the presenter reaches here.
        ARouter.getInstance().build("/passport/login").navigation();
    }

    @Override
    public void onCodeSent() {
        // Only reached after sendSmsCode, which runs from the dialog's confirm button, so
        // imageCodeDialog is set here. Starts a 60-second resend lock that ticks once per second,
        // in place of any running one.
        imageCodeDialog.dismiss();
        if (countDown != null) {
            countDown.cancel();
        }
        // 60 * 1000 = 60000 ms in total, with onTick firing every 1000 ms.
        countDown = new CodeCountDown(60 * 1000, 1000);
        countDown.start();
    }

    @Override
    public void onResetSuccess() {
        Toast.makeText(this,"密码修改成功",Toast.LENGTH_SHORT).show();
        // finish() runs about one second after the toast, from a newly started thread rather than
        // the main thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }.start();
    }

    @Override
    public void showMessage(int code, String msg) {
        // The null check covers error replies that arrive before any reset request was made, such
        // as a failed SMS send.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Both presenter error paths end here, and only a nonzero code produces a toast.
        if (code != 0)
            showToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would keep ticking on the closed screen.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * An inner, non-static class, so its callbacks can reach btnGetCode on the activity.
     */
    class CodeCountDown extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 59400 ms shows as 59.
            long seconds = millisUntilFinished / 1000;
            if (seconds < 10) {
                btnGetCode.setText(seconds + "秒后重新发送");
            } else {
                btnGetCode.setText(seconds + "秒后重新发送");
            }
            // The button is set unclickable and gray on every tick; onFinish restores the label,
            // clickability and blue background.
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundResource(R.drawable.bg_button_gray);
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(true);
            btnGetCode.setBackgroundResource(R.drawable.bg_button_blue);
        }
    }
}
