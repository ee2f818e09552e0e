package cc.dradebex.inf.corework.mvp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base for list holders with model type M, over the item view the adapter inflated. It adds no
 * members of its own.
 */
public abstract class BaseHolder<M> extends RecyclerView.ViewHolder {
    protected BaseHolder(View itemView) {
        super(itemView);
    }
}
