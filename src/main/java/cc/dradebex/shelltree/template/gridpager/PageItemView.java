package cc.dradebex.shelltree.template.gridpager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;

public class PageItemView extends LinearLayout implements ITangramViewLifeCycle {

    private ImageView iconView;
    private TextView titleView;

    public PageItemView(Context context) {
        this(context, null);
    }

    public PageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here. The icon is a square sized by icon_size_small with CENTER
     * scale type, so the image is not scaled to fit. The title wraps its text, and both are
     * centred horizontally in a vertical stack.
     */
    public PageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        iconView = new ImageView(context);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_small);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, params);


        titleView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(titleView, params);
    }

    @Override
    public void cellInited(BaseCell cell) {
        // The cell itself becomes the click listener, so taps are handled by Tangram's cell logic
        // rather than by this view.
        this.setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // The icon and title are refilled from the cell's "imageUrl" and "title" params each time
        // a cell is bound.
        ImageUtils.doLoadImageUrl(iconView, cell.optStringParam("imageUrl"));
        titleView.setText(cell.optStringParam("title"));
    }

    /**
     * Nothing is cleared on unbind. The next postBindView overwrites the icon and title.
     */
    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
