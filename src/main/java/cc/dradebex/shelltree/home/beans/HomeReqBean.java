/*
 * Request model for the home screen, carrying only the city id.
 */
package cc.dradebex.shelltree.home.beans;

import cc.dradebex.network.BaseBean;

public class HomeReqBean extends BaseBean {
    public String areaId; //城市id
}
