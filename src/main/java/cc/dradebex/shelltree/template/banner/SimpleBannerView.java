/*
 * Sizes and fills the banner pager when Tangram binds it; the other lifecycle hooks do nothing, so
 * an unbound pager keeps its adapter until the next bind replaces it.
 */
package cc.dradebex.shelltree.template.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

/**
 * Pager of a BannerCell: its height follows the cell's aspect ratio and its pages come from the
 * cell's adapter.
 */
public class SimpleBannerView extends UltraViewPager implements ITangramViewLifeCycle {

    public SimpleBannerView(Context context) {
        this(context, null);
    }

    public SimpleBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The shorter constructors reach here with null attributes and style 0.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        // Tangram must bind this view only to a BannerCell; any other cell fails this cast.
        BannerCell bannerCell = (BannerCell) cell;
        // Width / ratio gives the height, e.g. 1080 px wide and ratio 2.5 give 432 px. A NaN ratio
        // leaves the pager without a height of its own.
        setRatio(bannerCell.aspectRatio);
        // The same adapter again keeps the pages; another cell's adapter replaces them.
        setAdapter(bannerCell.pagerAdapter);
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
