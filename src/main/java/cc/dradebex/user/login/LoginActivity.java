/*
 * Login screen in the passport MVP flow. It checks the typed username and password and hands them
 * as JSON to LoginPresenter, which posts them and calls back onLoginSuccess or showMessage.
 * initViews binds the views and click handlers, and the presenter's start can prefill saved
 * credentials through fillCredentials and setRemembered. A progress dialog shown before the
 * request is dismissed by either callback. Success finishes with RESULT_OK, the toolbar's
 * navigation finishes with RESULT_CANCELED, and the close icon finishes without setting a result.
 */
package cc.dradebex.user.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dradebex.common.CharSequenceUtils;
import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.network.RequestParams;
import cc.dradebex.passport.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

/**
 * 登录页面
 */
@Route(path = "/passport/login")
public class LoginActivity extends BaseActivity<LoginContract.LoginView, LoginPresenter> implements
        View.OnClickListener, LoginContract.LoginView {

    private LinearLayout bgLayout;

    private ImageView closeImage;

    private EditText usernameEdit;

    private EditText passwordEdit;

    // 记住密码
    private LinearLayout rememberContainer;

    private CheckBox rememberCheckBox;

    private Button loginButton;

    private TextView forgotPasswordText;

    private TextView registerText;

    /**
     * Made on each login tap and null until the first one, which is why showMessage checks it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected LoginPresenter createPresenter(LoginContract.LoginView view) {
        return new LoginPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        Toolbar toolbar = findViewById(R.id.login_bar_top);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        bgLayout = findViewById(R.id.login_ll_bg);

        closeImage = findViewById(R.id.login_imv_close);

        usernameEdit = findViewById(R.id.login_edt_username);
        passwordEdit = findViewById(R.id.login_edt_password);

        rememberContainer = findViewById(R.id.login_container_remember);
        rememberCheckBox = findViewById(R.id.login_chb_remember);

        loginButton = findViewById(R.id.login_btn_login);
        forgotPasswordText = findViewById(R.id.login_txv_findpwd);
        registerText = findViewById(R.id.login_txv_register);

        closeImage.setOnClickListener(this);

        rememberContainer.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        // Background taps hide the soft keyboard through onClick.
        bgLayout.setOnClickListener(this);
    }

    @Override
    public void openRegister() {
        ARouter.getInstance()
                .build("/user/register").navigation();
    }

    @Override
    public void openRetrieve() {
        ARouter.getInstance()
                .build("/user/retrieve").navigation();
    }

    @Override
    public void fillCredentials(String username, String password) {
        usernameEdit.setText(username);
        passwordEdit.setText(password);
    }

    @Override
    public void setRemembered(boolean remembered) {
        if (remembered) {
            rememberCheckBox.setChecked(true);
        } else {
            rememberCheckBox.setChecked(false);
        }
    }

    @Override
    public void onLoginSuccess() {
        // This is reached only after a login tap has created the dialog.
        progressDialog.dismiss();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void showMessage(int code, String message) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Code 0 only closes the dialog. Any other code also shows the server message as a toast.
        if (code != 0)
            showToast(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_container_remember) {
            rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
        } else if (id == R.id.login_btn_login) {
            if (validateInput()) {
                // The dialog cannot be cancelled, so the user waits until the presenter calls
                // back.
                progressDialog = ProgressDialog.show(LoginActivity.this, "提示", "请稍等", false, false);

                // Building the request also saves the remember choice, so it is stored before the
                // request is sent, whatever the outcome.
                String params = new Gson().toJson(buildLoginRequest());
                presenter.login(params);
            }
        } else if (id == R.id.login_txv_findpwd) {
            presenter.navigateToRetrieve();
        } else if (id == R.id.login_txv_register) {
            presenter.navigateToRegister();
        } else if (id == R.id.login_imv_close) {
            finish();
        } else if (id == R.id.login_ll_bg) {
            // Hides the keyboard for the tapped view's window.
            InputMethodManager inputMethodManager = (InputMethodManager) LoginActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @NonNull
    private RequestParams buildLoginRequest() {
        RequestParams requestParams = new RequestParams();

        String username = usernameEdit.getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces are neither sent nor stored.
        String password = passwordEdit.getText().toString().trim();

        // These keys become the field names in the JSON body built by Gson.
        requestParams.params.put("UserName", username);
        requestParams.params.put("Pwd", password);

        if (rememberCheckBox.isChecked()) {
            presenter.rememberCredentials(username, password, rememberCheckBox.isChecked());
        } else {
            // Empty strings are passed, but rememberCredentials ignores them when remember is
            // false. Only the flag is cleared, and the stored username and password are left as
            // they were.
            presenter.rememberCredentials("", "", rememberCheckBox.isChecked());
        }

        return requestParams;
    }

    private boolean validateInput() {
        // Because of the trim, input made only of whitespace counts as empty and shows the phone
        // hint.
        if (CharSequenceUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            showToast(getString(R.string.passport_hint_phone));
            return false;
        }

        String password = passwordEdit.getText().toString().trim();
        if (CharSequenceUtils.isEmpty(password)) {
            showToast(getString(R.string.register_edt_hint4));
            return false;
        }

        return true;
    }

}
