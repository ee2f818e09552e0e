/*
 * Image cell that reuses RatioImageView and stretches its picture to the view's bounds with
 * FIT_XY. Each constructor calls its matching super constructor instead of chaining to another, so
 * each one must set the scale type itself.
 */
package cc.dradebex.shelltree.home.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.dradebex.shelltree.template.horizontalboard.RatioImageView;

/**
 * 简单的 图片 cell
 */
public class SimpleImgView extends RatioImageView {



    public SimpleImgView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public SimpleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public SimpleImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
