/*
 * Turns a Tangram card's parsed child cells into one container cell, so the card renders as a
 * single item that holds all of them. parseWith builds that container from a small JSON descriptor
 * and moves the children into its items. parseHeaderCell and parseFooterCell attach the header and
 * footer to the container instead of to the card. parseStyle copies sizes, gap and colour into the
 * container. The one cell field is reused for the card's whole life, and setCells refills it
 * whenever the cell list is replaced.
 */
package cc.dradebex.shelltree.template.horizontalboard;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.tmall.wireless.tangram.MVHelper;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.dataparser.concrete.Style;
import com.tmall.wireless.tangram.structure.BaseCell;

import cc.dradebex.common.DimenUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalBoardCard extends Card {
  /**
   * Container that owns the children, header, footer and style values. Whenever there are
   * children, the card's own cell list is replaced by a list that holds just this object.
   */
  private HorizontalBoardCell cell = new HorizontalBoardCell();

  @Override public void parseWith(@NonNull JSONObject data, @NonNull MVHelper engineService) {
    super.parseWith(data, engineService);
    JSONObject boardCell = new JSONObject();
    try {
      boardCell.put("type", "1003-container");
      boardCell.put("bizId", id);

      // The engine fills the existing container object from the descriptor rather than creating a
      // new cell, so the card keeps the same instance.
      engineService.parseCell(cell, boardCell);
      if (!super.getCells().isEmpty()) {
        cell.items.addAll(super.getCells());
        // super.setCells skips this class's override, so the children are not passed to setItems a
        // second time and notifyDataChange is not called during parsing. With no children the card
        // keeps its empty list and the container is not added.
        super.setCells(Collections.singletonList((BaseCell) cell));
      }
    } catch (Exception e) {
      // Any failure while building the board cell clears the card through setCells(null), which this
      // class routes to an empty cell list.
      Log.e("HorizontalBoardCard", Log.getStackTraceString(e));
      setCells((List<BaseCell>) null);
    }
  }

  @Override protected void parseHeaderCell(@NonNull MVHelper engineService, @Nullable JSONObject data) {
    // The header is kept on the container, not added to the card's cells. A pos of 0 puts it ahead
    // of every child.
    cell.headerCell = createCell(this, engineService, data, serviceManager, false);
    if (cell.headerCell != null) {
      cell.headerCell.parent = this;
      cell.headerCell.parentId = id;
      cell.headerCell.pos = 0;
      try {
        cell.headerCell.extras.put("index", cell.headerCell.pos);
      } catch (JSONException ignored) {

      }
    }
  }

  @Override protected void parseFooterCell(@NonNull MVHelper engineService, @Nullable JSONObject data) {
    cell.footerCell = createCell(this, engineService, data, serviceManager, false);
    if (cell.footerCell != null) {
      cell.footerCell.parent = this;
      cell.footerCell.parentId = id;
      // The footer index follows the children and the header: with a header and 3 cells it gets 4,
      // and without a header it gets 3. getCells() is the card's list at the time this runs.
      cell.footerCell.pos =
          cell.headerCell != null ? getCells().size() + 1 : getCells().size();
      try {
        cell.footerCell.extras.put("index", cell.footerCell.pos);
      } catch (JSONException ignored) {

      }
    }
  }

  /**
   * A null or empty list clears the card. Otherwise every cell goes into the board cell, which
   * becomes the card's only child. notifyDataChange() runs in both cases.
   */
  @Override public void setCells(@Nullable List<BaseCell> cells) {
    if (cells == null || cells.isEmpty()) {
      super.setCells((List<BaseCell>) null);
    } else {
      cell.setItems(cells);
      super.setCells(Collections.singletonList((BaseCell) cell));
    }

    notifyDataChange();
  }

  @Override public void parseStyle(@Nullable JSONObject style) {
    super.parseStyle(style);
    if (style != null) {
      // Container size comes from the screen width. On a 1080 px wide screen, a ratio of 3 gives a
      // fixed height of 360, and an itemRatio of 0.5 then gives a fixed width of 180.
      cell.ratioWidth = optDoubleParam("ratio");
      cell.ratioHeight = optDoubleParam("itemRatio");
      cell.spacing = Style.parseSize(optStringParam("itemGap"), 0);
      cell.fixedHeight = DimenUtils.getScreenWidth() / cell.ratioWidth;
      cell.fixedWidth = cell.fixedHeight * cell.ratioHeight;

      // A missing footerType leaves the container's previous value in place.
      if (style.has("footerType")) {
        cell.footerType = style.optString("footerType");
      }
      cell.bgColor = parseColorOrDefault(style.optString("bgColor"), 0);
      // Scroll state is kept unless the style sets it to false.
      cell.retainScrollState = style.optBoolean("retainScrollState", true);
    }
  }

  @Nullable @Override public com.alibaba.android.vlayout.LayoutHelper convertLayoutHelper(@Nullable com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
    // The incoming helper is ignored. The card gets one column with as many items as it has cells,
    // which is 1 while it holds the container and 0 once it is cleared.
    GridLayoutHelper layout = new GridLayoutHelper(1);
    layout.setItemCount(getCells().size());

    return layout;
  }

  private int parseColorOrDefault(String color, int defaultColor) {
    // A null or empty string and any string Color.parseColor rejects both fall back to
    // defaultColor, so a bad bgColor gives 0 rather than an exception.
    if (TextUtils.isEmpty(color)) {
      return defaultColor;
    } else {
      try {
        return Color.parseColor(color);
      } catch (Exception e) {

        return defaultColor;
      }
    }
  }
}
