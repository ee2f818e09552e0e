/*
 * Declares the view callbacks AreaPresenter uses to show the loaded areas and return the chosen
 * one.
 */
package cc.dradebex.shelltree.area;

import cc.dradebex.inf.corework.mvp.BaseView;

import java.util.List;

public class AreaContract {

    interface AreaView extends BaseView {

        void showAreas(List<AreaBean> areas);

        void returnResult(AreaBean area);
    }

}
