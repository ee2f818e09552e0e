/*
 * Splits a list of text cells into pages of pageSize lines, stacks all pages in a frame and shows
 * one at a time. Every delayedDuration milliseconds it rolls to the next page with exit and enter
 * animations. setRollingText builds the pages and shows the first. startScroll posts a RollTask on
 * a main-looper handler, which reposts itself until stopScroll removes it. Touch pauses rolling
 * while pressed. When the height is not exact, onMeasure sizes the view from the text's font
 * metrics times pageSize.
 */
package cc.dradebex.shelltree.template.bulletin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends FrameLayout {
    private AnimationSet enterAnimation;
    private AnimationSet exitAnimation;
    private int currentIndex = 0;
    private Paint paint;
    /**
     * Delay in milliseconds between page turns, and before the first turn after each startScroll.
     */
    private long delayedDuration = 3000;
    private Handler handler;
    private RollTask rollTask;
    private int textColor = Color.BLACK;
    private int clickColor = 0xff0099ff;
    private float textSize = 14;
    private int textPadding = 0;
    private int pageSize = 3;
    /**
     * Zero until a non-empty setRollingText, and startScroll does nothing while it is below 1.
     */
    private int pageCount;
    /**
     * Line count of the page being built; it differs from pageSize only for a short last page.
     */
    private int pageSizeCurrent = pageSize;
    private int leftDrawable;
    private FrameLayout.LayoutParams pageLayoutParams;
    private LinearLayout.LayoutParams textLayoutParams;
    /**
     * Stays null until the first non-empty setRollingText, and setOnItemClickListener does nothing
     * before that.
     */
    private List<LinearLayout> pages;

    private FlipAnimation flipIn;
    private FlipAnimation flipOut;
    private FlipAnimation flipInReverse;
    private FlipAnimation flipOutReverse;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeView);
        // The default 14 is taken as sp and converted, so textSize is in px from here on.
        textSize = a.getDimension(R.styleable.MarqueeView_marqueeTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        textColor = a.getColor(R.styleable.MarqueeView_marqueeTextColor, textColor);
        a.recycle();
        initEnterAnimation();
        initExitAnimation();
        paint = new TextPaint();
        // Tying the handler to the main looper means RollTask always changes views on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        // Flip-in turns from -90 to 0 degrees and flip-out from 0 to 90; the reverse pair mirrors
        // both angles.
        flipIn = createFlip(-90, 0, true, true);
        flipOut = createFlip(0, 90, false, true);
        flipInReverse = createFlip(90, 0, true, false);
        flipOutReverse = createFlip(0, -90, false, false);

    }

    private FlipAnimation createFlip(float from, float to, boolean isFlipIn, boolean isFlipUp) {
        FlipAnimation rotation = new FlipAnimation(from, to, isFlipIn, isFlipUp);
        // Each flip lasts 300 ms, speeds up as it goes and does not hold its end state.
        rotation.setDuration(300);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    /**
     * Takes effect at the next setRollingText.
     */
    public void setPageSize(int pageSize) {
        this.pageSizeCurrent = pageSize;
        this.pageSize = pageSize;
    }

    public void setDelayedDuration(long delayedMillis) {
        this.delayedDuration = delayedMillis;
    }

    public void setEnterAnimation(AnimationSet enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setExitAnimation(AnimationSet exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
    }

    public void setClickColor(int color) {
        this.clickColor = color;
    }

    public void setLeftDrawable(int resId) {
        this.leftDrawable = resId;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        // A null listener is ignored, so listeners cannot be cleared here, and text views built by
        // a later setRollingText don't receive this one.
        if (listener == null || pages == null) return;
        for (int i = 0; i < pages.size(); i++) {
            LinearLayout page = pages.get(i);
            for (int k = 0; k < page.getChildCount(); k++) {
                View textView = page.getChildAt(k);
                textView.setOnClickListener(listener);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        // With an exact height the content height stays 0, but resolveSize below returns the exact
        // size anyway.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (textSize > 0) {
                paint.setTextSize(textSize);
                Paint.FontMetrics fm = paint.getFontMetrics();
                height = (int) (fm.bottom - fm.top) + 2 * textPadding;
            }
        }
        // resolveSize keeps 300 px under UNSPECIFIED, uses the spec's size under EXACTLY, and the
        // smaller of the two under AT_MOST.
        int width = 300;
        width = resolveSize(width, widthMeasureSpec);
        // Without an exact height the view is one font-metrics line and its padding tall times
        // pageSize, within an at-most height. For example, a 20 px line and pageSize 2 give 40 px.
        height = resolveSize(height * pageSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setRollingText(List<BaseCell> textList) {
        // A null or empty list leaves the current pages and pageCount as they were.
        if (textList == null || textList.isEmpty()) {
            return;
        }
        removeAllViews();
        if (pages == null) pages = new ArrayList<>();
        pages.clear();
        // Example: 5 cells with pageSize 2 give count 2 and modCount 1, so pageCount is 3. The
        // pages hold 2, 2 and 1 lines, and the last page reads only index 4.
        int count = textList.size() / pageSize;
        int modCount = textList.size() % pageSize;
        pageCount = (modCount == 0) ? count : (count + 1);
        // Reset here because a short last page in an earlier build may have lowered it.
        pageSizeCurrent = pageSize;
        for (int i = 0; i < pageCount; i++) {
            LinearLayout page = createPageLayout();
            if (i == pageCount - 1) {
                pageSizeCurrent = modCount == 0 ? pageSize : modCount;
            }
            for (int k = 0; k < pageSizeCurrent; k++) {
                BaseCell text = textList.get(i * pageSize + k);
                TextView textView = createTextView(text);
                page.addView(textView);
            }
            pages.add(page);
            // All pages are stacked in the frame; their lines stay invisible until showLines
            // reveals them.
            addView(page);
        }
        // The first page is shown at once, but rolling waits until startScroll is called.
        currentIndex = 0;
        pages.get(currentIndex).setVisibility(VISIBLE);
        showLines(pages.get(currentIndex));
    }

    private LinearLayout createPageLayout() {
        // One params object is created lazily and shared by every page.
        if (pageLayoutParams == null) {
            pageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        LinearLayout page = new LinearLayout(getContext());
        page.setLayoutParams(pageLayoutParams);
        page.setOrientation(LinearLayout.VERTICAL);
        return page;
    }

    /**
     * Makes every line of the page visible.
     */
    private void showLines(LinearLayout page) {
        for (int i = 0, count = page.getChildCount(); i < count; i++) {
            page.getChildAt(i).setVisibility(VISIBLE);
        }
    }

    private TextView createTextView(BaseCell itemCell) {
        if (textLayoutParams == null) {
            textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(textLayoutParams);
        textView.setSingleLine();
        textView.setPadding(textPadding, textPadding, textPadding, textPadding);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        // Lines start hidden; showLines reveals only those of the page being shown.
        textView.setVisibility(INVISIBLE);
        textView.setText(itemCell.optStringParam("title"));
        // Each line carries its own URL tag, taken from its cell's titleTargetUrl param.
        textView.setTag(R.id.TARGET_URL_ID, itemCell.optStringParam("titleTargetUrl"));

        // A leftDrawable of 0 means no icon; otherwise the icon is drawn at 10 by 10 px with a 10
        // px gap.
        if (leftDrawable > 0) {
            Drawable drawable = getContext().getResources().getDrawable(leftDrawable);
            drawable.setBounds(0, 0, 10, 10);
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        if (textSize > 0) {
            // textSize already holds pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        return textView;
    }

    private void initEnterAnimation() {
        enterAnimation = new AnimationSet(false);
        // The new page slides up from one parent height below its place to its place while fading
        // in, over 1000 ms.
        TranslateAnimation top2Mid = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaFromNoToYes = new AlphaAnimation(0.0f, 1.0f);
        enterAnimation.addAnimation(top2Mid);
        enterAnimation.addAnimation(alphaFromNoToYes);
        enterAnimation.setDuration(1000);
    }

    private void initExitAnimation() {
        exitAnimation = new AnimationSet(false);
        // The old page slides from its place up by one parent height while fading out, over 1000
        // ms.
        TranslateAnimation mid2Bottom = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
        AlphaAnimation alphaFromYesToNo = new AlphaAnimation(1.0f, 0.0f);
        exitAnimation.addAnimation(mid2Bottom);
        exitAnimation.addAnimation(alphaFromYesToNo);
        exitAnimation.setDuration(1000);
    }

    public class RollTask implements Runnable {
        @Override
        public void run() {
            // Hides the current page, advances currentIndex with wraparound and shows the next
            // page; with pageCount 3 the index runs 0, 1, 2, 0.
            final LinearLayout current = pages.get(currentIndex);
            // A parent still draws an invisible child while that child has a running animation, so
            // the page animates out and then stays hidden.
            current.setVisibility(View.INVISIBLE);
            if (exitAnimation != null) {
                current.startAnimation(exitAnimation);
            }
            currentIndex++;
            if (currentIndex >= pageCount) {
                currentIndex = 0;
            }
            final LinearLayout next = pages.get(currentIndex);
            next.setVisibility(View.VISIBLE);
            showLines(next);
            if (enterAnimation != null) {
                next.startAnimation(enterAnimation);
            }
            //loop
            handler.postDelayed(this, delayedDuration);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down pauses rolling, while up, move and cancel restart the delay, so a drag keeps
        // pushing the next turn back. Returning true keeps the whole gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                startScroll();
                break;
        }
        return true;
    }

    public void startScroll() {
        if (pageCount < 1) {
            return;
        }
        // The task is created once; after that, the pending post is removed first so only one copy
        // is ever queued.
        if (rollTask == null) {
            rollTask = new RollTask();
        } else {
            handler.removeCallbacks(rollTask);
        }
        handler.postDelayed(rollTask, delayedDuration);
    }

    public void stopScroll() {
        if (rollTask != null) {
            handler.removeCallbacks(rollTask);
        }
    }

    /**
     * Rotates about the horizontal axis through the center while shifting by up to half the
     * height.
     */
    public class FlipAnimation extends Animation {

        private final float fromDegrees;
        private final float toDegrees;
        private final boolean flipIn;
        private final boolean flipUp;
        private Camera camera;
        private float centerX;
        private float centerY;

        public FlipAnimation(float fromDegrees, float toDegrees,
                             boolean isFlipIn, boolean isFlipUp) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.flipIn = isFlipIn;
            this.flipUp = isFlipUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // Animation has no size getters, so these call the enclosing MarqueeView's getWidth
            // and getHeight. Integer division applies: a height of 41 gives centerY 20.
            centerY = getHeight() / 2;
            centerX = getWidth() / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            final float fromDegrees = this.fromDegrees;
            float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            // dir flips the sign of the vertical shift for the reverse direction.
            final int dir = flipUp ? 1 : -1;
            final Matrix matrix = t.getMatrix();

            camera.save();
            if (flipIn) {
                // Flip-in shifts from -dir*centerY at the start to 0 at the end, while flip-out
                // shifts from 0 to dir*centerY. Example: with centerY 20 and flipUp, flip-in is at
                // -10 halfway through.
                camera.translate(0, dir * centerY * (interpolatedTime - 1.0f), 0);
            } else {
                camera.translate(0, dir * centerY * interpolatedTime, 0);
            }

            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // The pre- and post-translation move the pivot from the top-left corner to the center,
            // so the rotation turns about the middle.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
