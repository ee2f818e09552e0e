/*
 * Plain data holder with no logic, filled by BulletinCard while it parses; the two URLs come from
 * the card's own parameters.
 */
package cc.dradebex.shelltree.template.bulletin;

import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell of the bulletin card, read by BulletinView: the icon, the target of the arrow, the rolling
 * lines and an optional header and footer.
 */
public class BulletinCell extends BaseCell {
    public String targetUrl;
    /**
     * Set from the card's iconUrl parameter.
     */
    public String iconUrl;
    // each line shows its "title" and opens its "titleTargetUrl"
    public List<BaseCell> textCells = new ArrayList<>();
    // null when the card has none
    public BaseCell headerCell;
    public BaseCell footerCell;
}
