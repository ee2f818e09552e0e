/*
 * Presenter base that holds its view only weakly, so it does not keep a finished screen alive.
 * getView returns null after detachView or once the view is collected, so every caller must check
 * for null.
 */
package cc.dradebex.inf.corework.mvp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends BaseView> {

    protected Reference<T> viewRef;

    public BasePresenter(T view) {
        this.viewRef = new WeakReference<>(view);
    }

    public abstract void start();

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected T getView() {
        T view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }
        return view;
    }
}
