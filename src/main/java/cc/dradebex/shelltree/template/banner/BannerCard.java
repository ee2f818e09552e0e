/*
 * Turns a banner card's parsed items into a single pager cell. After Tangram's own parse,
 * parseWith builds the container cell from a small JSON carrying the card id as bizId and moves
 * the items into it as pages. parseStyle passes the ratio and page width to that same cell, which
 * exists from construction. convertLayoutHelper stacks the card's children in one column.
 */
package cc.dradebex.shelltree.template.banner;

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
 * Folds every parsed item into one "1001-container" BannerCell, so the card shows a single pager
 * whose pages are the items.
 */
public class BannerCard extends Card {

    private BannerCell cell = new BannerCell();

    @Override
    public void parseWith(@NonNull JSONObject data, @NonNull MVHelper resolver) {
        super.parseWith(data, resolver);
        JSONObject bannerCell = new JSONObject();
        try {
            bannerCell.put("type", "1001-container");
            bannerCell.put("bizId", id);
            // Fills the cell from the JSON, so it carries the container type and the card's id.
            resolver.parseCell(cell, bannerCell);
            // With no items the cell is never added, and the card keeps an empty child list.
            if (!getCells().isEmpty()) {
                // Copied first, because setCells below replaces the list getCells reads. Adding
                // the banner cell gives it the serviceManager that BannerCell.setCells needs.
                List<BaseCell> pages = new ArrayList<>(getCells());
                super.setCells(Collections.singletonList((BaseCell) cell));
                cell.setCells(pages);
            }
        } catch (JSONException e) {
            setCells(null);
        }
    }

    /**
     * style.ratio (or aspectRatio) is the pager's width to height; style.pageRatio, when given, is
     * the part of the pager width one page takes.
     */
    @Override
    protected void parseStyle(@Nullable JSONObject data) {
        super.parseStyle(data);
        cell.setAspectRatio(style.aspectRatio);
        cell.setPageWidth(optDoubleParam("pageRatio"));
    }

    @Nullable
    @Override
    public LayoutHelper convertLayoutHelper(@Nullable LayoutHelper oldHelper) {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        // One after folding, zero for a card without items.
        helper.setItemCount(getCells().size());
        return helper;
    }
}
