/*
 * Holder for Tangram cells whose view is a single TextView, exposed as textView.
 */
package cc.dradebex.shelltree.home.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 文本 ViewHolder
 */
public class TextViewHolder extends com.tmall.wireless.tangram.structure.viewcreator.ViewHolderCreator.ViewHolder {

    /**
     * 文本View
     */
    public TextView textView;

    /**
     * ViewHolderCreator builds holders through this constructor.
     */
    public TextViewHolder(Context context) {
        super(context);
    }

    @Override
    protected void onRootViewCreated(View root) {
        // The root itself is cast, so the holder's layout root must be a TextView; textView stays
        // null until this runs.
        textView = (TextView) root;
    }

}
