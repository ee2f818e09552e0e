/*
 * Tangram sets the column count once, when the page cell is initialised, and swaps in the page's
 * adapter on each bind; unbinding leaves the adapter in place.
 */
package cc.dradebex.shelltree.template.gridpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

/**
 * One page of the grid pager: the page's items in a grid of its column count, drawn and opened
 * by the page's GridPageAdapter.
 */
public class GridPageView extends GridView implements ITangramViewLifeCycle {

    public GridPageView(Context context) {
        this(context, null);
    }

    public GridPageView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public GridPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cellInited(BaseCell cell) {
        // The cell must be a GridPage; its column count comes from the card's style, 4 when
        // missing.
        setNumColumns(((GridPage) cell).columns);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // The adapter was built by GridPage.initAdapter when the card made the page.
        setAdapter(((GridPage) cell).gridAdapter);
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
