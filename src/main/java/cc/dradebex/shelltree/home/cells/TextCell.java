/*
 * Tangram cell whose view is a plain TextView. Binding writes a line of id, position, parent class
 * and msg param, and colors the background by position. Each override casts the root view to
 * TextView, so any other view type throws ClassCastException.
 */
package cc.dradebex.shelltree.home.cells;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;

public class TextCell extends BaseCell {
    @Override
    public void postBindView(@NonNull View rootView) {
        postBindTextView((TextView) rootView);
    }

    public void postBindTextView(@NonNull TextView rootView) {
        super.postBindView(rootView);
    }

    @Override
    public void unbindView(@NonNull View rootView) {
        unbindTextView((TextView) rootView);
    }

    public void unbindTextView(@NonNull TextView rootView) {
        super.unbindView(rootView);
    }

    @Override
    public void bindView(@NonNull View rootView) {
        // bindView does not call super.bindView, so the text and color come only from renderText.
        renderText((TextView) rootView);
    }

    public void renderText(@NonNull TextView rootView) {
        // parent is dereferenced with no null check, so parent must be set before rendering.
        String text = id + " pos: " + pos + " " + parent.getClass().getSimpleName() + " " + optStringParam("msg");
        rootView.setText(text);
        // Same rule as TestView: pos 58 gives 0x66cccf00 + 8 * 128 = 0x66ccd300. Odd positions up
        // to 57 use a different fixed color from TestView's.
        if (pos > 57) {
            int i = pos - 50;
            int color = i * 128 + 0x66cccf00;
            rootView.setBackgroundColor(color);
        } else {
            if (pos % 2 == 0) {
                int color = 0xaaaaff55;
                rootView.setBackgroundColor(color);
            } else {
                int color = 0xccfafafa;
                rootView.setBackgroundColor(color);
            }
        }


    }
}
