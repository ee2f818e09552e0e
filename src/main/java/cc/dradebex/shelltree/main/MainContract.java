/*
 * View contract for the main screen: it receives the tab list and each accepted tab selection.
 */
package cc.dradebex.shelltree.main;

import cc.dradebex.inf.corework.mvp.BaseView;

import java.util.List;

public interface MainContract {
    interface  MainView extends BaseView {
        void  renderTabs(List<TabItem> tabs);

        void  onTabSelected(int id, String title);
    }


}
