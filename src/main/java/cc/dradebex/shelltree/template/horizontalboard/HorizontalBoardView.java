/*
 * Shows a horizontal board cell as a list with an optional header above it and an optional footer
 * below. cellInited stores the cell. postBindView points the list at the cell's pool, decoration
 * and adapter, then binds header and footer views taken from Tangram's shared pool. postUnBindView
 * drops the adapter and returns those views. The holders list and itemDecoration carry state from
 * one bind to the next, so each bind first undoes the one before.
 */
package cc.dradebex.shelltree.template.horizontalboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tmall.wireless.tangram.core.adapter.BinderViewHolder;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical stack of an optional header, the horizontal list of a HorizontalBoardCell and an
 * optional footer.
 */
public class HorizontalBoardView extends LinearLayout implements ITangramViewLifeCycle {

    /**
     * The only permanent child; a header is inserted above it at index 0 and a footer goes after
     * it.
     */
    private RecyclerView recyclerView;
    /**
     * Set by cellInited, which Tangram calls before postBindView; recycleHolders also takes its
     * pool from this cell.
     */
    private HorizontalBoardCell boardCell;
    /**
     * The decoration added by the last bind; null before the first bind.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Header and footer holders currently added as children, at most two, kept so recycleHolders
     * can return them.
     */
    private List<BinderViewHolder> holders = new ArrayList<>();

    public HorizontalBoardView(Context context) {
        this(context, null);
    }

    public HorizontalBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The list is as tall as its items, whose sizes the cell's adapter sets.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void cellInited(BaseCell cell) {
        // Must be a HorizontalBoardCell; postBindView reads it.
        boardCell = (HorizontalBoardCell) cell;
    }

    @Override
    public void postBindView(BaseCell cell) {
        // Items share view holders with the main list.
        recyclerView.setRecycledViewPool(boardCell.getRecycledViewPool());
        // The previous cell's decoration is removed first, so the gaps are applied only once.
        recyclerView.removeItemDecoration(itemDecoration);
        // Taken from the cell on each bind and remembered, so the next bind can remove it.
        itemDecoration = boardCell.getItemDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(boardCell.adapter);

        // Drop the previous header and footer first, or every rebind would add another copy.
        recycleHolders();
        // The card stores Tangram's empty cell when the JSON has no header or footer.
        if (boardCell.headerCell != null && boardCell.headerCell.isValid()) {
            // Index 0 puts the header above the list; the footer below is appended after the list.
            addView(obtainView(boardCell.headerCell), 0, createLayoutParams(boardCell.headerCell));
        }
        if (boardCell.footerCell != null && boardCell.footerCell.isValid()) {
            addView(obtainView(boardCell.footerCell), createLayoutParams(boardCell.footerCell));
        }
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        // Releases the list's item views; the header and footer holders are returned next.
        recyclerView.setAdapter(null);
        recycleHolders();
    }

    /**
     * Full width, with the cell's style margins (top, right, bottom, left at indices 0 to 3).
     */
    private LayoutParams createLayoutParams(@NonNull BaseCell cell) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = cell.style.margin[0];
        lp.rightMargin = cell.style.margin[1];
        lp.bottomMargin = cell.style.margin[2];
        lp.leftMargin = cell.style.margin[3];
        return lp;
    }

    /**
     * Takes a pooled holder of the cell's view type, or creates one, and binds the cell. The holder
     * is tracked so recycleHolders can return it.
     */
    private View obtainView(@NonNull BaseCell cell) {
        // Tangram's group adapter and shared pool, looked up through the cell's service manager,
        // so header and footer views use the same view types as the rest of the page.
        GroupBasicAdapter adapter = cell.serviceManager.getService(GroupBasicAdapter.class);
        RecyclerView.RecycledViewPool pool = cell.serviceManager.getService(RecyclerView.RecycledViewPool.class);
        int viewType = adapter.getItemType(cell);
        // Null when the pool has no spare holder of this type.
        BinderViewHolder holder = (BinderViewHolder) pool.getRecycledView(viewType);
        if (holder == null) {
            // Created with this board as the parent.
            holder = (BinderViewHolder) adapter.createViewHolder(this, viewType);
        }
        holder.bind(cell);
        holders.add(holder);
        return holder.itemView;
    }

    /**
     * Each holder is unbound, detached from this view and returned to the shared pool.
     */
    private void recycleHolders() {
        if (!holders.isEmpty()) {
            RecyclerView.RecycledViewPool pool = boardCell.serviceManager.getService(RecyclerView.RecycledViewPool.class);
            for (int i = 0; i < holders.size(); i++) {
                BinderViewHolder holder = holders.get(i);
                holder.unbind();
                // Removed before pooling, because a view still attached here could not later be
                // added to another parent.
                removeView(holder.itemView);
                pool.putRecycledView(holder);
            }
            // Cleared so that a second call, such as a bind after an unbind, has nothing to return
            // twice.
            holders.clear();
        }
    }
}
