/*
 * Swaps a content view for an inflated prompt layout in the same parent, and swaps it back. The
 * prompt shows a spinning progress drawable and a message. showPrompt inflates the prompt on first
 * use, adds it to the parent and removes the content view; hidePrompt reverses that. The parent is
 * looked up once in the constructor, so the content view must already have a parent then and must
 * stay in it.
 */
package cc.dradebex.inf.corework.prompt;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dradebex.inf.R;

/**
 * 用带加载动画和文字的提示布局替换内容视图
 */
public class PromptView {

    /**
     * Passed in order to the progress drawable, which cycles through them as it spins.
     */
    private static final int[] progressColors = new int[] {
        0xffff0000,
        0xffff7f00,
        0xff00ff00,
        0xff00ffff,
        0xff0000ff,
        0xff8b00ff,
    };

    private View contentView;
    private ViewGroup parent;
    private TextView contentText;
    private View promptView;
    private ImageView loadingImage;
    private CircularProgressDrawable progressDrawable;

    public PromptView(View contentView) {
        this.contentView = contentView;
        // A null content view is accepted here and leaves parent null; a non-null view without a
        // parent fails at once.
        if (this.contentView != null) {
            parent = (ViewGroup) this.contentView.getParent();
            if (parent == null) {
                throw new IllegalStateException(contentView.getClass().getSimpleName()
                        + " doesn't have a parent view");
            }
        }
    }

    public void showPrompt(String content) {
        ensurePromptView();
        contentText.setText(content);

        // The prompt was added before this removal, so the parent briefly holds both. A second
        // showPrompt reuses the existing prompt and replaces its text.
        parent.removeView(contentView);
    }

    /**
     * Does nothing unless a prompt is showing; its loading animation stops. The content view is
     * added back at the end of the parent, so it loses its original index. Clearing promptView
     * makes the next showPrompt inflate a new prompt, whose animation starts.
     */
    public void hidePrompt() {
        if (promptView != null) {
            progressDrawable.stop();
            parent.removeView(promptView);
            parent.addView(contentView);
            parent.requestFocus();
            promptView = null;
        }
    }

    private void ensurePromptView() {
        if (promptView == null) {
            Context context = parent.getContext();
            promptView = LayoutInflater.from(context).inflate(R.layout.layout_prompt, parent, false);
            // Copying the content view's layout params gives the prompt the same size and
            // placement rules in the parent.
            promptView.setLayoutParams(contentView.getLayoutParams());
            parent.addView(promptView);
            loadingImage = promptView.findViewById(R.id.prompt_imv_loading);
            contentText = promptView.findViewById(R.id.prompt_txv_content);
            progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setStyle(CircularProgressDrawable.LARGE);
            progressDrawable.setColorSchemeColors(progressColors);
            progressDrawable.setArrowEnabled(true);
            loadingImage.setImageDrawable(progressDrawable);
            // The animation starts only when a new prompt is inflated, matching the stop in
            // hidePrompt.
            progressDrawable.start();
        }
    }
}
