/*
 * Builds a grid pager from a card's items. parseWith runs Tangram's parse, creates the container
 * cell from a JSON carrying the card id as bizId and swaps it in as the card's only child. It then
 * gives the cell the pages from createPages, which reads the page size that parseStyle stored on
 * the cell. convertLayoutHelper stacks the children in one column.
 */
package cc.dradebex.shelltree.template.gridpager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.tmall.wireless.tangram.MVHelper;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cuts the parsed "1002-1" items into GridPage cells of rows x columns and hands them to one
 * "1002-container" GridPagerCell, the card's only child.
 */
public class GridPagerCard extends Card {

    private GridPagerCell cell = new GridPagerCell();

    @Override
    public void parseWith(@NonNull JSONObject data, @NonNull MVHelper resolver) {
        super.parseWith(data, resolver);
        JSONObject pagerCell = new JSONObject();
        try {
            pagerCell.put("type", "1002-container");
            pagerCell.put("bizId", id);
            // Fills the cell from the JSON, so it carries the container type and the card's id.
            resolver.parseCell(cell, pagerCell);
            // With no items, no pages are made and the pager cell is never added.
            if (!getCells().isEmpty()) {
                // Copied first, because setCells below replaces the list getCells reads. Adding
                // the pager cell gives it the serviceManager that its adapters need.
                List<BaseCell> items = new ArrayList<>(getCells());
                super.setCells(Collections.singletonList((BaseCell) cell));
                cell.setItems(createPages(items));
            }
        } catch (JSONException e) {
            setCells(null);
        }
    }

    /**
     * Pages keep the items' order and the last page takes the rest, e.g. 10 items with 2 rows of 4
     * give pages of 8 and 2.
     */
    private List<BaseCell> createPages(List<BaseCell> items) {
        // Uses the rows and columns that parseStyle stored, so the 2 x 4 default gives pages of 8.
        int pageSize = cell.rows * cell.columns;
        List<BaseCell> pages = new ArrayList<>();
        for (int start = 0; start < items.size(); start += pageSize) {
            GridPage page = new GridPage("1002-1-container");
            // Pages are bound through the group adapter, which reaches the view through these.
            page.serviceManager = serviceManager;
            page.parent = this;
            page.parentId = id;
            page.rows = cell.rows;
            page.columns = cell.columns;
            // Index of the page's first item in the whole list, e.g. 8 for the second page of 8.
            page.startIndex = start;
            // The end is clamped to the list size, so the last page of 10 items takes only items 8
            // and 9; addAll copies them out of the subList view.
            page.items.addAll(items.subList(start, Math.min(start + pageSize, items.size())));
            // Runs last, once the page holds its items, its services and its size.
            page.initAdapter();
            pages.add(page);
        }
        return pages;
    }

    /**
     * style.rows and style.columns size a page (2 and 4 when missing); style.ratio (or
     * aspectRatio) is the pager's width to height.
     */
    @Override
    protected void parseStyle(@Nullable JSONObject data) {
        super.parseStyle(data);
        // A style without rows keeps 2, and a missing style object keeps both defaults.
        cell.setRows(data == null ? 2 : data.optInt("rows", 2));
        cell.setColumns(data == null ? 4 : data.optInt("columns", 4));
        cell.scale = style.aspectRatio;
    }

    @Nullable
    @Override
    public LayoutHelper convertLayoutHelper(@Nullable LayoutHelper oldHelper) {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        helper.setItemCount(getCells().size());
        return helper;
    }
}
