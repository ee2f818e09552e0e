package cc.dradebex.shelltree.home.cells;

import android.view.View;
import android.widget.TextView;

/**
 * 文本 ViewHolder
 */
public class TextViewHolder extends com.tmall.wireless.tangram.structure.c.a.a_2 {

    /**
     * 文本View
     */
    public TextView textView;


    @Override
    protected void a(View root) {
        // The root is cast directly, so it must be a TextView or a ClassCastException follows.
        textView = (TextView) root;
    }

}
