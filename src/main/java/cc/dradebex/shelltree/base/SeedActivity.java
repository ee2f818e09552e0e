package cc.dradebex.shelltree.base;

import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.inf.corework.mvp.BaseView;

/**
 * Base of the app's own screens.
 */
public abstract class SeedActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity<V, P> {
}
