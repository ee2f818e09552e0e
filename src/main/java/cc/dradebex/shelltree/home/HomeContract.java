/*
 * Declares the view callbacks HomePresenter uses to show card JSON, show the area title and end
 * loading.
 */
package cc.dradebex.shelltree.home;

import cc.dradebex.inf.corework.mvp.BaseView;

import org.json.JSONArray;

public interface HomeContract {

    interface HomeView extends BaseView {

        void showCards(JSONArray cards);

        void showArea(String areaTitle);

        void hideLoading();
    }
}
