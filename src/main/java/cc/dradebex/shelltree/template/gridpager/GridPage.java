/*
 * Tangram cell for one grid page: it holds child cells plus row and column counts, and lazily
 * builds a single GridPageAdapter that shares its items list.
 */
package cc.dradebex.shelltree.template.gridpager;

import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.List;

public class GridPage extends BaseCell {

    public List<BaseCell> items;
    public GridPageAdapter gridAdapter;
    public int rows;
    public int columns;
    public int startIndex;


    public GridPage(String id) {
        super(id);
        items = new ArrayList<>();
    }

    /**
     * Builds the adapter only on the first call, so later changes to rows, columns or startIndex
     * do not rebuild it. The adapter keeps this same list, so items added afterwards still show
     * through it.
     */
    public void initAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new GridPageAdapter(items, startIndex, rows * columns);
        }
    }
}
