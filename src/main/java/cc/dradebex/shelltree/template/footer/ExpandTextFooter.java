/*
 * A TextView styled once in its constructor and filled again on every bind; the init and unbind
 * hooks are empty.
 */
package cc.dradebex.shelltree.template.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

/**
 * Card footer showing the cell's "title" as a centred grey line of text.
 */
public class ExpandTextFooter extends TextView implements ITangramViewLifeCycle {

    public ExpandTextFooter(Context context) {
        this(context, null);
    }

    public ExpandTextFooter(Context context, AttributeSet attrs) {
        // Defaults to the theme's text view style, as TextView's own two-argument constructor
        // does.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandTextFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        // Runs on every bind, so a recycled footer shows the bound cell's title and not an earlier
        // cell's.
        setText(cell.optStringParam("title"));
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
