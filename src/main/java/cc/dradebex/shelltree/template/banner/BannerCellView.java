package cc.dradebex.shelltree.template.banner;

import android.content.Context;
import android.util.AttributeSet;

import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.home.cells.SimpleImgView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;

/**
 * One banner page: an image that opens its "imgTargetUrl" on click.
 */
public class BannerCellView extends SimpleImgView implements ITangramViewLifeCycle {

    public BannerCellView(Context context) {
        this(context, null);
    }

    public BannerCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
        // Set on every bind, so a recycled page takes the new cell's target.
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
