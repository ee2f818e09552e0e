package cc.dradebex.shelltree.template.gridpager;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.RecyclablePagerAdapter;
import com.tmall.ultraviewpager.UltraViewPagerAdapter;
import com.tmall.wireless.tangram.core.adapter.BinderViewHolder;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.List;


/**
 * Pager of child cells. The pager adapter reads this cell's items list and pageWidth directly, so
 * changes show after the next notify.
 */
public class GridPagerCell extends BaseCell {

    public int columns;
    public int rows;
    public int lines;

    public double scale;
    public int gap;
    public int selectedIndex;

    // fraction of the pager width taken by one page; NaN means the full width
    public float pageWidth = Float.NaN;
    public int spacing;
    public int padding;

    public int insets[];

    public int lastPosition;

    public BaseCell headerCell;
    public BaseCell footerCell;

    public int startOffset;
    public int endOffset;
    public int margin;

    public List<BaseCell> items;
    public int[] screenLocation;
    public UltraViewPagerAdapter viewPagerAdapter;
    private GridPagerAdapter adapter;



    public GridPagerCell() {
        screenLocation = new int[2];
        insets = new int[4];

        lastPosition = -2;

        items = new ArrayList<>();
    }

    /**
     * Copies the given list into the existing one, so later edits to the caller's list do not
     * reach the pager. The adapter is built first so it can be notified; without a serviceManager
     * there is none yet.
     */
    public void setItems(List<BaseCell> items) {
        initAdapter();

        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Each adapter is created at most once, and only once serviceManager is set; repeat calls keep
     * the existing instances.
     */
    public void initAdapter() {

        if (adapter == null && serviceManager != null) {
            GroupBasicAdapter groupAdapter = serviceManager.getService(GroupBasicAdapter.class);
            RecyclerView.RecycledViewPool pool = serviceManager.getService(RecyclerView.RecycledViewPool.class);
            adapter = new GridPagerAdapter(groupAdapter, pool);
        }

        if (viewPagerAdapter == null && adapter != null) {
            viewPagerAdapter = new UltraViewPagerAdapter(adapter);
        }

    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = (float) pageWidth;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }


    class GridPagerAdapter extends RecyclablePagerAdapter<BinderViewHolder> {
        private GroupBasicAdapter groupAdapter;

        public GridPagerAdapter(GroupBasicAdapter groupAdapter, RecyclerView.RecycledViewPool recycledViewPool) {
            super(groupAdapter, recycledViewPool);
            this.groupAdapter = groupAdapter;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(BinderViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the shared group adapter, so pages and the main list agree
            // on types for the shared view pool.
            return groupAdapter.getItemType(items.get(position));
        }

        @Override
        public float getPageWidth(int position) {
            // NaN falls back to 1, a full-width page; 0.8 would leave a fifth of the next page
            // showing.
            return Float.isNaN(pageWidth) ? 1f : pageWidth;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only BinderViewHolder pages get unbind() before the base class removes the page.
            if (object instanceof BinderViewHolder) {
                ((BinderViewHolder) object).unbind();
            }
            super.destroyItem(container, position, object);
        }
    }
}
