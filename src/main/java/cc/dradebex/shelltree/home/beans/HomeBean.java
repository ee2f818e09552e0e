/*
 * Home screen response: popup, located city and card list kept as raw JSON.
 */
package cc.dradebex.shelltree.home.beans;

import cc.dradebex.network.BaseBean;

import com.google.gson.JsonArray;

public class HomeBean extends BaseBean {
    public PopupBean popup;
    public String city; //城市定位
    public JsonArray cardList; //卡片列表
}
