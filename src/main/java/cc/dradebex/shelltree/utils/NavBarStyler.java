/*
 * Makes a bottom navigation bar label every item and turns off the horizontal shift of the
 * selected item; it keeps no state.
 */
package cc.dradebex.shelltree.utils;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Shows every label of the bottom bar and keeps its items from shifting, as it holds five items.
 */
public class NavBarStyler {

    public static void apply(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
