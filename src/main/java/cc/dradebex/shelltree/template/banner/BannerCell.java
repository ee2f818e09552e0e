/*
 * Keeps a pager's layout settings and its list of child cells. On demand it also builds a pager
 * adapter that binds those cells through the group's shared adapter and recycled view pool,
 * wrapped in an UltraViewPagerAdapter. The inner adapter is a non-static inner class, so it reads
 * cells and pageWidth straight from this cell, and setCells copies new children in and notifies
 * it. Until serviceManager is set, initAdapter leaves both adapters null and setCells only updates
 * the list.
 */
package cc.dradebex.shelltree.template.banner;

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
 * Banner cell holding the child cells shown in a pager.
 */

public class BannerCell extends BaseCell {
    public float aspectRatio;
    public int columnCount;
    public double scale;
    /**
     * NaN marks the page width as unset, and getPageWidth then reports 1, a full page.
     */
    public float pageWidth = Float.NaN;
    public int[] margins = new int[2];
    public int[] paddings = new int[4];
    public int itemWidth = -2;
    public BaseCell headerCell;
    public BaseCell footerCell;
    public List<BaseCell> cells = new ArrayList<>();
    public UltraViewPagerAdapter pagerAdapter;
    public int lineHeight;
    public int itemGap;
    public int marginTop;
    public int paddingLeft;
    public int paddingTop;
    public int paddingBottom;
    public int paddingRight;
    /**
     * Built by initAdapter and read by setCells to send change notices; it stays null while
     * serviceManager is null.
     */
    private BannerPagerAdapter innerAdapter;

    public BannerCell() {
    }

    /**
     * initAdapter builds the inner adapter only once serviceManager is set, and it is notified
     * when it exists. The list is copied, so passing this.cells itself would be emptied by clear()
     * first.
     */
    public void setCells(List<BaseCell> cells) {
        initAdapter();
        this.cells.clear();
        this.cells.addAll(cells);
        if (innerAdapter != null) {
            innerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each adapter is built at most once. pagerAdapter wraps innerAdapter, so it waits for it.
     */
    public void initAdapter() {
        if (innerAdapter == null && serviceManager != null) {
            GroupBasicAdapter adapter = serviceManager.getService(GroupBasicAdapter.class);
            RecyclerView.RecycledViewPool pool = serviceManager.getService(RecyclerView.RecycledViewPool.class);
            innerAdapter = new BannerPagerAdapter(adapter, pool);
        }
        if (pagerAdapter == null && innerAdapter != null) {
            pagerAdapter = new UltraViewPagerAdapter(innerAdapter);
        }
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setItemGap(int itemGap) {
        this.itemGap = itemGap;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * The double is narrowed to float, the type that getPageWidth returns.
     */
    public void setPageWidth(double pageWidth) {
        this.pageWidth = (float) pageWidth;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Its pages are BinderViewHolders of the group adapter's view types, drawn from and returned
     * to the shared pool passed to the super constructor.
     */
    class BannerPagerAdapter extends RecyclablePagerAdapter<BinderViewHolder> {
        private GroupBasicAdapter adapter;

        public BannerPagerAdapter(GroupBasicAdapter adapter, RecyclerView.RecycledViewPool recycledViewPool) {
            super(adapter, recycledViewPool);
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // The count is read live from the enclosing cell's list, which is why setCells
            // notifies after replacing that list.
            return cells.size();
        }

        @Override
        public void onBindViewHolder(BinderViewHolder holder, int position) {
            BaseCell cell = cells.get(position);
            holder.bind(cell);
        }

        @Override
        public int getItemViewType(int position) {
            BaseCell cell = cells.get(position);
            // View types come from the group adapter, so holders made here share pool keys with
            // holders of the same cell types elsewhere.
            return adapter.getItemType(cell);
        }

        @Override
        public float getPageWidth(int position) {
            // The result is a fraction of the pager's width: pageWidth 0.8 sizes each page at 80
            // percent of it, and NaN gives 1.
            return Float.isNaN(pageWidth) ? 1f : pageWidth;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The holder is unbound before the super call takes it, so it no longer refers to its
            // cell once handed on.
            if (object instanceof BinderViewHolder) {
                BinderViewHolder holder = (BinderViewHolder) object;
                holder.unbind();
            }
            super.destroyItem(container, position, object);
        }

    }
}
