/*
 * MVP base fragment that ties a view to its presenter. onAttach keeps the host when it is a
 * BaseActivity and creates the presenter with this fragment as its view. onViewCreated runs
 * initViews and then presenter.start, so the presenter starts only after the views exist. Loading
 * calls are forwarded to the host activity and silently skipped when the host is another kind of
 * activity.
 */
package cc.dradebex.inf.corework.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends Fragment implements BaseView {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 子类实现的方法
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // presenter was set in onAttach, which the framework calls before onViewCreated.
        presenter.start();
    }

    protected void initViews(View view) {
        // do nothing
    }

    private BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity reference is kept only for the host's loading indicator.
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
        // The cast to V is unchecked, so a subclass must implement its own V type; the presenter
        // receives this fragment as its view.
        presenter = createPresenter((V) this);
    }

    protected P presenter;

    protected abstract P createPresenter(V view);

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    @Override
    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }
}
