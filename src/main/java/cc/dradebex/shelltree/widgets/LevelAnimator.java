/*
 * Animates a Drawable's level from 10000 to 0 or from 0 to 10000 with two ObjectAnimators on the
 * same drawable.
 */
package cc.dradebex.shelltree.widgets;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;

public class LevelAnimator {

    private ObjectAnimator forwardAnimator;
    private ObjectAnimator reverseAnimator;

    public LevelAnimator(Drawable drawable) {
        forwardAnimator = ObjectAnimator.ofInt(drawable, "level", 10000, 0);
        reverseAnimator = ObjectAnimator.ofInt(drawable, "level", 0, 10000);
    }

    /**
     * Cancels the opposite animator before starting, so both never change the level at once.
     */
    public void animateLevel(boolean forward) {
        if (forward) {
            reverseAnimator.cancel();
            forwardAnimator.start();
        } else {
            forwardAnimator.cancel();
            reverseAnimator.start();
        }
    }
}
