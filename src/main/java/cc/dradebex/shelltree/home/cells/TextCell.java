package cc.dradebex.shelltree.home.cells;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.a_2;

public class TextCell extends a_2 {
    @Override
    public void a(@NonNull View rootView) {
        initTextView((TextView) rootView);
    }

    public void initTextView(@NonNull TextView rootView) {
        super.a(rootView);
    }

    @Override
    public void b(@NonNull View rootView) {
        bindTextView((TextView) rootView);
    }

    public void bindTextView(@NonNull TextView rootView) {
        super.b(rootView);
    }

    @Override
    public void c(@NonNull View rootView) {
        renderText((TextView) rootView);
    }

    public void renderText(@NonNull TextView rootView) {
        // y is dereferenced with no null check, so y must be set before rendering.
        String text = A + " pos: " + B + " " + y.getClass().getSimpleName() + " " + c("msg");
        rootView.setText(text);
        // Same colour rule as TestView, except odd positions up to 57 use 0xccfafafa.
        if (B > 57) {
            int i = B - 50;
            int color = i * 128 + 0x66cccf00;
            rootView.setBackgroundColor(color);
        } else {
            if (B % 2 == 0) {
                int color = 0xaaaaff55;
                rootView.setBackgroundColor(color);
            } else {
                int color = 0xccfafafa;
                rootView.setBackgroundColor(color);
            }
        }


    }
}
