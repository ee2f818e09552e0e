/*
 * A plain view with a fixed grey colour and a minimum height; it differs from View only in how it
 * measures.
 */
package cc.dradebex.shelltree.template.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cc.dradebex.shelltree.R;

/**
 * Card footer drawn as a grey band across the card, spacing_small high unless the cell's style
 * gives a height.
 */
public class DividerFooterView extends View {

    public DividerFooterView(Context context) {
        this(context, null);
    }

    public DividerFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xffeeeeee);
        // Becomes the suggested minimum height that onMeasure falls back to.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.spacing_small));
    }

    /**
     * An exact height (from style.height) is kept; otherwise the band takes its minimum height
     * instead of all the room offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the offered size in both bounded modes, so the band spans the card. With an
        // 8 px minimum, the height is 8 under at-most 500, 20 under exactly 20 and 8 when
        // unspecified.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
