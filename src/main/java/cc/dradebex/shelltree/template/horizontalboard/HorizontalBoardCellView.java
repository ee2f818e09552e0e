/*
 * An image view for one board item. It stretches the image to its bounds with FIT_XY and uses the
 * cell as its click listener, with the target URL from imgTargetUrl stored in a tag. Each bind
 * loads the image from the imageUrl param.
 */
package cc.dradebex.shelltree.template.horizontalboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.tmall.wireless.tangram.structure.BaseCell;

public class HorizontalBoardCellView extends RatioImageView implements com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle {

    public HorizontalBoardCellView(Context context) {
        this(context, null);
    }

    public HorizontalBoardCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBoardCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
        // The URL is set once in cellInited, while the image reloads on every bind.
        setTag(R.id.TARGET_URL_ID, cell.optStringParam("imgTargetUrl"));
    }

    @Override
    public void postBindView(BaseCell cell) {
        ImageUtils.doLoadImageUrl(this, cell.optStringParam("imageUrl"));
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }

}
