/*
 * Draws a thin horizontal bar that fills from the left in proportion to a 0–100 progress value,
 * over a background colour. The colours come from XML attributes, onMeasure stores the width and
 * height that onDraw scales by, and setProgress triggers a redraw; hideAfterDelay removes the bar
 * from layout 100 ms later.
 */
package cc.dradebex.hybrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cc.dradebex.common.DimenUtils;

public class ProgressStripView extends View {
    @ColorInt
    private int frontColor;
    @ColorInt
    private int backColor;

    /**
     * Filled in by onMeasure so that onDraw can size the filled rectangle.
     */
    private int width;
    private int height;
    private int progress;

    private Paint paint;

    public ProgressStripView(Context context) {
        this(context, null);
    }

    public ProgressStripView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressStripView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressStripView);

        // If the attribute is absent, the front colour defaults to a fixed RGB value and the
        // background to transparent.
        frontColor = ta.getColor(R.styleable.ProgressStripView_frontColor, Color.rgb(60, 179, 133));
        backColor = ta.getColor(R.styleable.ProgressStripView_backColor, Color.TRANSPARENT);

        ta.recycle();

        paint = new Paint();
        paint.setColor(frontColor);

        setBackgroundColor(backColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under AT_MOST, as with wrap_content, the bar ignores the offered limit and uses 200 dp
        // by 3 dp; EXACTLY and UNSPECIFIED take the spec size as given.
        width = widthMode == MeasureSpec.AT_MOST ? DimenUtils.dpToPx(200) : widthSize;
        height = heightMode == MeasureSpec.AT_MOST ? DimenUtils.dpToPx(3) : heightSize;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Float division keeps the fraction: progress 45 on a 400 px bar fills 0 to 180 px,
        // whereas integer 45/100 would be 0.
        canvas.drawRect(0, 0, width * (progress / 100F), height, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate allows this call from any thread, not only the UI thread.
        postInvalidate();
    }

    public void hideAfterDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 100);
    }
}
