/*
 * Holds a horizontal list of child cells and a RecyclerView adapter that creates, binds and
 * recycles their views through the GroupBasicAdapter taken from serviceManager. onAdded builds the
 * adapter, and setItems then copies new items in and notifies it, so setItems relies on onAdded
 * having run first. When an item is bound, the adapter applies the optional fixed width and height
 * and the child cell's style margins. The shared item decoration puts spacing to the right of
 * every item except the last.
 */
package cc.dradebex.shelltree.template.horizontalboard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tmall.wireless.tangram.core.adapter.BinderViewHolder;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBoardCell extends BaseCell {
    public BaseCell headerCell;
    public BaseCell footerCell;
    public String footerType;
    public List<BaseCell> items;
    public Adapter adapter;

    public RecyclerView.ItemDecoration itemDecoration;

    public int spacing;

    public double ratioWidth = 2.5;
    public double ratioHeight = 2;

    /**
     * NaN means the item view keeps its own width or height when bound.
     */
    public double fixedWidth = Double.NaN;
    public double fixedHeight = Double.NaN;

    public boolean retainScrollState = true;
    public int bgColor = 0;
    public int endMargin = 0;

    public HorizontalBoardCell() {
        items = new ArrayList<>();
    }

    @Override
    protected void onAdded() {
        super.onAdded();
        // getGroupAdapter returns null while serviceManager is unset, so the adapter then holds a
        // null group adapter.
        adapter = new Adapter(getGroupAdapter());
    }

    public void setItems(List<BaseCell> items) {
        this.items.clear();
        // A null or empty list leaves the items cleared, so the board shows nothing.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public GroupBasicAdapter getGroupAdapter() {
        if (serviceManager != null) {
            return serviceManager.getService(GroupBasicAdapter.class);
        }
        return null;
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        if (serviceManager != null) {
            return serviceManager.getService(RecyclerView.RecycledViewPool.class);
        }
        return null;
    }

    public RecyclerView.ItemDecoration getItemDecoration(final Context context) {
        // Built once and then reused; spacing is read on each layout pass, so a later change to
        // spacing takes effect on the next layout.
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int pos = parent.getChildAdapterPosition(view);
                    int total = parent.getAdapter().getItemCount();
                    // The last item gets no offset; with three items, positions 0 and 1 get
                    // spacing on their right and position 2 gets none.
                    if (pos == total - 1) return;
                    outRect.right = spacing;
                }
            };
        }
        return itemDecoration;
    }

    public class Adapter extends RecyclerView.Adapter {
        private GroupBasicAdapter groupAdapter;

        public Adapter(GroupBasicAdapter groupAdapter) {
            this.groupAdapter = groupAdapter;
        }

        public BinderViewHolder createBinderViewHolder(ViewGroup parent, int viewType) {
           return groupAdapter.onCreateViewHolder(parent, viewType);
        }

        public void bindHolder(BinderViewHolder holder, int position) {
            holder.bind(items.get(position));
            BaseCell cell = items.get(position);
            // Copies the view's current params, so a side without a fixed size keeps its own
            // value.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(holder.itemView.getLayoutParams());
            if (!Double.isNaN(fixedWidth)) {
                // Rounds to the nearest pixel, for example 120.6 becomes 121.
                lp.width = (int)(fixedWidth + 0.5);
            }
            if (!Double.isNaN(fixedHeight)) {
                lp.height = (int)(fixedHeight + 0.5);
            }
            // A cell without a style gets zero margins.
            int[] margins = new int[]{0, 0, 0, 0};
            if (cell.style != null) {
                margins = cell.style.margin;
            }
            // The style margin array is ordered top, right, bottom, left, while setMargins takes
            // left, top, right, bottom, hence indices 3, 0, 1, 2.
            lp.setMargins(margins[3], margins[0], margins[1], margins[2]);
            holder.itemView.setLayoutParams(lp);
        }

        public void recycleHolder(BinderViewHolder holder) {
            groupAdapter.onViewRecycled(holder);
        }

        @Override
        public int getItemViewType(int position) {
            return groupAdapter.getItemType(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder here comes from createBinderViewHolder.
            bindHolder((BinderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBinderViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleHolder((BinderViewHolder) holder);
        }
    }

}
