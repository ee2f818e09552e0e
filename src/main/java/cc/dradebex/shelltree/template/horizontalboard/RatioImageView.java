/*
 * An image view that computes one measured side from the other using a width-to-height ratio. The
 * ratio starts as NaN, so measuring is left unchanged until a ratio is set. In mode 1, each
 * non-null drawable with a positive intrinsic height resets the ratio to its own width over
 * height. fixBy picks which side is kept: 0 keeps the width and computes the height, and 1 keeps
 * the height and computes the width.
 */
package cc.dradebex.shelltree.template.horizontalboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {
    private float ratio = Float.NaN;
    private int fixBy = 0;

    // 1: the ratio follows the intrinsic size of each new drawable
    private int ratioMode = 1;

    public RatioImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RatioImageView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public void initAttributes(final Context context, AttributeSet attrs, int defStyleAttr) {


    }

    public void setRatio(float ratio) {
        // setRatio always switches to mode 1, so the next drawable with a known size replaces a
        // ratio set here.
        applyRatio(ratio, 1);
    }

    public void applyRatio(float ratio, int mode) {
        this.ratio = ratio;
        this.ratioMode = mode;
    }

    public float getRatio() {
        return this.ratio;
    }

    //0 for width, 1, for height
    public void setFixBy(int by) {
        fixBy = by;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(drawable != null){
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            // The h > 0 test avoids a division by zero; a drawable without an intrinsic size keeps
            // the old ratio.
            if (h > 0 && ratioMode == 1){
                setRatio((float)w/h);
            }
        }
        super.setImageDrawable(drawable);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures first, and the derived side is computed from the measured value
        // of the kept side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!Float.isNaN(ratio)) {
            if (fixBy == 0) {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // An exact height spec is obeyed and the ratio is ignored.
                if (heightMode != MeasureSpec.EXACTLY) {
                    int width = getMeasuredWidth();
                    int height;
                    if (heightMode == MeasureSpec.AT_MOST) {
                        // With width 300 and ratio 1.5, the height is 200; an AT_MOST limit of 150
                        // caps it at 150.
                        height = Math.min(heightSize, (int)(width / ratio + 0.5f));
                    } else {
                        height = (int)(width / ratio + 0.5f);
                    }
                    setMeasuredDimension(width, height);
                }
            } else if (fixBy == 1) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                if (widthMode != MeasureSpec.EXACTLY) {
                    int height = getMeasuredHeight();
                    int width;
                    if (widthMode == MeasureSpec.AT_MOST) {
                        // With height 200 and ratio 1.5, the width is 300, capped by an AT_MOST
                        // limit.
                        width = Math.min(widthSize, (int)(height * ratio + 0.5f));
                    } else {
                        width = (int)(height * ratio + 0.5f);
                    }
                    setMeasuredDimension(width, height);
                }
            }
        }
    }
}
