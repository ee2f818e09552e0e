package cc.dradebex.shelltree.template.horizontalboard;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.vlayout.a.h;
import com.tmall.wireless.tangram.d;
import com.tmall.wireless.tangram.dataparser.concrete.e;
import com.tmall.wireless.tangram.dataparser.concrete.l;
import com.tmall.wireless.tangram.structure.a_2;

import cc.dradebex.common.DimenUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folds every parsed child cell into one HorizontalBoardCell, so the card exposes a single cell
 * that holds the whole row.
 */
public class HorizontalBoardCard extends e {
  private HorizontalBoardCell cell = new HorizontalBoardCell();

  @Override public void a(@NonNull JSONObject data, @NonNull d engineService) {
    super.a(data, engineService);
    JSONObject boardCell = new JSONObject();
    try {
      boardCell.put("type", "1003-container");
      boardCell.put("bizId", c_3);

      engineService.a(engineService, cell, boardCell);
      // The card is wrapped only when parsing produced children; with none, the parsed (empty)
      // list is left as it is.
      if (!super.d().isEmpty()) {
        cell.items.addAll(super.d());
        super.a(Collections.singletonList((a_2) cell));
      }
    } catch (Exception e) {
      // Any failure while building the board cell clears the card through a(null), which this
      // class routes to an empty cell list.
      Log.e("HorizontalBoardCard", Log.getStackTraceString(e));
      a((List<a_2>) null);
    }
  }

  @Override protected void a(@NonNull d engineService, @Nullable JSONObject data) {
    // The header always takes index 0, so footer indexes are shifted by one when it exists.
    cell.headerCell = a(engineService, data, false);
    if (cell.headerCell != null) {
      cell.headerCell.y = this;
      cell.headerCell.x = c_3;
      cell.headerCell.B = 0;
      try {
        cell.headerCell.G.put("index", cell.headerCell.B);
      } catch (JSONException ignored) {

      }
    }
  }

  @Override protected void b(@NonNull d engineService, @Nullable JSONObject data) {
    cell.footerCell = a(engineService, data, false);
    if (cell.footerCell != null) {
      cell.footerCell.y = this;
      cell.footerCell.x = c_3;
      // The footer sits after all items, e.g. 5 items with a header gives index 6, without a
      // header index 5.
      cell.footerCell.B =
          cell.headerCell != null ? d().size() + 1 : d().size();
      try {
        cell.footerCell.G.put("index", cell.footerCell.B);
      } catch (JSONException ignored) {

      }
    }
  }

  /**
   * A null or empty list clears the card. Otherwise every cell goes into the board cell, which
   * becomes the card's only child. g() runs in both cases.
   */
  @Override public void a(@Nullable List<a_2> cells) {
    if (cells == null || cells.isEmpty()) {
      super.a((List<a_2>) null);
    } else {
      cell.setItems(cells);
      super.a(Collections.singletonList((a_2) cell));
    }

    g();
  }

  @Override public void a(@Nullable JSONObject style) {
    super.a(style);
    if (style != null) {
      cell.ratioWidth = c("ratio");
      cell.ratioHeight = c("itemRatio");
      cell.spacing = l.a(b("itemGap"), 0);
      // Derived sizes, e.g. screen width 1080 and ratio 2 give fixedHeight 540, and itemRatio 1.5
      // then gives fixedWidth 810.
      cell.fixedHeight = DimenUtils.getScreenWidth() / cell.ratioWidth;
      cell.fixedWidth = cell.fixedHeight * cell.ratioHeight;

      if (style.has("footerType")) {
        cell.title = style.optString("footerType");
      }
      cell.startMargin = parseColorOrDefault(style.optString("bgColor"), 0);
      cell.visible = style.optBoolean("retainScrollState", true);
    }
  }

  @Nullable @Override public com.alibaba.android.vlayout.b a(@Nullable com.alibaba.android.vlayout.b layoutHelper) {
    // A new helper is built on every call, and the one passed in is never reused.
    h layout = new h(1);
    layout.c(d().size());

    return layout;
  }

  /**
   * Returns the default for an empty string or any text Color.parseColor rejects.
   */
  private int parseColorOrDefault(String color, int defaultColor) {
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
