/*
 * Sizes and fills the grid pager on each bind from its GridPagerCell; the other lifecycle hooks
 * are empty, so unbinding keeps the current adapter.
 */
package cc.dradebex.shelltree.template.gridpager;

import android.content.Context;
import android.util.AttributeSet;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

/**
 * Pager of a GridPagerCell: one GridPage per page, the height following the cell's ratio.
 */
public class GridPagerView extends UltraViewPager implements ITangramViewLifeCycle {

    public GridPagerView(Context context) {
        this(context, null);
    }

    public GridPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors reach here with null attributes and style 0.
     */
    public GridPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        // Tangram must bind this view only to a GridPagerCell; any other cell fails this cast.
        GridPagerCell pagerCell = (GridPagerCell) cell;
        // Width / ratio gives the height, e.g. 1080 px wide and ratio 2 give 540 px.
        setRatio((float) pagerCell.scale);
        // The same adapter again keeps the pages; another cell's adapter replaces them.
        setAdapter(pagerCell.viewPagerAdapter);
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
