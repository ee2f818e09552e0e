/*
 * Adds no behaviour of its own: banner pages get their own view class, and its three constructors
 * pass straight to the board image view's, for use from code or XML.
 */
package cc.dradebex.shelltree.template.banner;

import android.content.Context;
import android.util.AttributeSet;

import cc.dradebex.shelltree.template.horizontalboard.HorizontalBoardCellView;

/**
 * One banner page: like a board image, an image that opens its "imgTargetUrl" on click.
 */
public class BannerCellView extends HorizontalBoardCellView {

    public BannerCellView(Context context) {
        super(context);
    }

    public BannerCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
