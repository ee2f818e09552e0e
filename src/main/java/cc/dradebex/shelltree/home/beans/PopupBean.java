/*
 * Popup shown on the home screen: an image address and its link target.
 */
package cc.dradebex.shelltree.home.beans;

import cc.dradebex.network.BaseBean;

public class PopupBean extends BaseBean {
    public String imageUrl;
    public String targetUrl;
}
