package cc.dradebex.inf.corework.mvp;

import android.support.v7.widget.RecyclerView;

/**
 * Base for list holders with model type M. It adds no members of its own.
 */
public abstract class BaseHolder<M> extends RecyclerView.ViewHolder {
    protected BaseHolder() {
        super(null);
    }
}
