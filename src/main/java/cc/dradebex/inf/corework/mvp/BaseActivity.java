/*
 * Base activity that pairs a presenter with its own screen and gives presenters, through BaseView,
 * a short toast and a modal progress dialog. Subclasses supply the layout id and the presenter;
 * the presenter is detached when the activity is destroyed.
 */
package cc.dradebex.inf.corework.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Activity side of the MVP pair. It sets the layout, creates the presenter with itself as the view,
 * runs initViews and then starts the presenter, so views are ready when the presenter first updates
 * them.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity implements BaseView {

    /**
     * Assigned in onCreate from createPresenter, before initViews runs.
     */
    protected P presenter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The cast is unchecked, so a subclass must itself implement V.
        presenter = createPresenter((V) this);
        initViews();
        presenter.start();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract P createPresenter(V view);

    protected void initViews() {
        // do nothing
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // Not cancelable, so the user cannot close it; hideLoading dismisses it.
        progressDialog = ProgressDialog.show(this, "提示", "请稍等", false, false);
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared, so a later hideLoading does nothing.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
