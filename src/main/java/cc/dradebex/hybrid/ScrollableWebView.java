/*
 * WebView that, on every touch-down while scrolled to the top or above it, first sets its vertical
 * scroll to 1 px and then handles the touch as usual.
 */
package cc.dradebex.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {
    public ScrollableWebView(Context context) {
        this(context, null);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getScrollY() <= 0) {
                // getScrollY() is what WebFragment's pull-to-refresh callback reads, so this nudge
                // changes what that callback sees for the gesture.
                scrollTo(0, 1);
            }
        }

        return super.onTouchEvent(event);
    }
}
