/*
 * Feeds the main screen its tabs from the TabRepository singleton and filters tab selections
 * before passing them back to the view.
 */
package cc.dradebex.shelltree.main;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.shelltree.repo.TabRepository;

import java.util.List;

public class MainPresenter extends BasePresenter<MainContract.MainView> {
    private TabRepository tabRepository = TabRepository.getInstance();

    public MainPresenter(MainContract.MainView view) {
        super(view);
    }

    @Override
    public void start() {

    }


    public void loadTabs() {
        List<TabItem> tabs = tabRepository.getTabs();

        getView().renderTabs(tabs);
    }

    public void onTabSelected(int id, String title) {
        // Id 0 marks a placeholder tab, so taps on it switch nothing; a missing view is skipped as
        // well.
        if (getView() != null && id != 0) {
            getView().onTabSelected(id, title);
        }

    }
}
