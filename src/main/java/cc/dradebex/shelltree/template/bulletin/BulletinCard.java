/*
 * Parses a bulletin card and moves all of its content into one cell. parseWith runs Tangram's
 * parse, builds the cell from a JSON carrying the card id as bizId, then replaces the card's items
 * with that cell. The header and footer hooks give valid header and footer cells to the same cell
 * instead of to the card. convertLayoutHelper stacks the card's children in one column.
 */
package cc.dradebex.shelltree.template.bulletin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.tmall.wireless.tangram.MVHelper;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rolling bulletin: the parsed items become the lines of one "1004-1" BulletinCell, the card's
 * only child. The card's "iconUrl" and "targetUrl" (top level or in style) go to that cell.
 */
public class BulletinCard extends Card {

    private BulletinCell cell = new BulletinCell();

    @Override
    public void parseWith(@NonNull JSONObject data, @NonNull MVHelper resolver) {
        super.parseWith(data, resolver);
        JSONObject bulletinCell = new JSONObject();
        try {
            bulletinCell.put("type", "1004-1");
            bulletinCell.put("bizId", id);
            resolver.parseCell(cell, bulletinCell);
            cell.iconUrl = optStringParam("iconUrl");
            cell.targetUrl = optStringParam("targetUrl");
            // Without items the card keeps its empty list, and the bulletin cell is never shown.
            if (!getCells().isEmpty()) {
                // addAll copies the items before setCells replaces the card's list, so no separate
                // copy is needed.
                cell.textCells.addAll(getCells());
                super.setCells(Collections.singletonList((BaseCell) cell));
            }
        } catch (JSONException e) {
            setCells(null);
        }
    }

    /**
     * Tangram gives an invalid placeholder cell for a missing header, which is not kept.
     */
    @Override
    protected void parseHeaderCell(@NonNull MVHelper resolver, @Nullable JSONObject header) {
        // super is not called, so the card itself keeps no header; only the bulletin cell holds
        // it.
        BaseCell headerCell = createCell(this, resolver, header, serviceManager, false);
        if (headerCell.isValid()) {
            cell.headerCell = headerCell;
        }
    }

    /**
     * Same rule as the header: an invalid footer leaves cell.footerCell null.
     */
    @Override
    protected void parseFooterCell(@NonNull MVHelper resolver, @Nullable JSONObject footer) {
        BaseCell footerCell = createCell(this, resolver, footer, serviceManager, false);
        if (footerCell.isValid()) {
            cell.footerCell = footerCell;
        }
    }

    @Nullable
    @Override
    public LayoutHelper convertLayoutHelper(@Nullable LayoutHelper oldHelper) {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        helper.setItemCount(getCells().size());
        return helper;
    }
}
