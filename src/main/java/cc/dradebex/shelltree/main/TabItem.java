/*
 * One bottom-bar tab, given as id, title and icon resources. An item whose three values are all
 * zero, as empty() builds through the private constructor, counts as a placeholder that renderTabs
 * adds without a title or icon.
 */
package cc.dradebex.shelltree.main;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class TabItem {

    @IdRes
    public int id;

    @StringRes
    public int titleRes;

    @DrawableRes
    public int iconRes;


    private TabItem() {

    }

    public TabItem(@IdRes int id, @StringRes int titleRes, @DrawableRes int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public boolean isPlaceholder() {
        return id == 0 && titleRes == 0 && iconRes == 0;
    }

    public static TabItem empty() {
        return new TabItem();
    }
}
