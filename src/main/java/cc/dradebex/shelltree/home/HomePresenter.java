/*
 * Loads the home cards for an area from TabRepository and pushes the area title, card JSON and
 * loading state to the view. loadHome works on a copy of either the given area or the stored one.
 * A given area is saved right away. An area with no name takes its name from the server's city
 * after a successful load and is saved again.
 */
package cc.dradebex.shelltree.home;

import android.text.TextUtils;

import cc.dradebex.common.ObjectUtils;
import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.network.AbstractResultCallback;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.beans.HomeBean;
import cc.dradebex.shelltree.repo.TabRepository;

import org.json.JSONArray;
import org.json.JSONException;

public class HomePresenter extends BasePresenter<HomeContract.HomeView> {

    private TabRepository repository;

    public HomePresenter(HomeContract.HomeView view) {
        super(view);
        repository = TabRepository.getInstance();
    }

    @Override
    public void start() {

    }

    public void loadHome(AreaBean areaBean) {
        if (getView() == null) {
            return;
        }
        // A fresh bean, so filling in the name below changes only this copy until saveArea is
        // called.
        final AreaBean current = new AreaBean();
        if (areaBean == null) {
            current.clone(repository.getCurrentArea());
        } else {
            current.clone(areaBean);
            repository.saveArea(current);
        }

        if (!TextUtils.isEmpty(current.name)) {
            getView().showArea(current.name);
        }

        repository.loadHome(current, new AbstractResultCallback<HomeBean>() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                if (getView() != null) {

                    try {
                        if (!ObjectUtils.isEmpty(homeBean.cardList)) {
                            getView().showCards(new JSONArray(homeBean.cardList.toString()));
                        }
                        // A bean built from coordinates alone has an empty name. The server's
                        // city, or a fixed fallback label, then becomes the title and is stored.
                        if (TextUtils.isEmpty(current.name)) {
                            final String city = TextUtils.isEmpty(homeBean.city) ? "全国" : homeBean.city;
                            current.name = city;
                            getView().showArea(city);
                            repository.saveArea(current);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // hideLoading still runs after a success when the card list is empty or JSON
                    // parsing throws.
                    getView().hideLoading();
                }

            }

            @Override
            public void onError(int code, String errorMsg) {
                if (getView() != null) {
                    getView().showMessage(code, errorMsg);
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * Reuses the stored area; because it is passed as a non-null argument, loadHome saves it back
     * to the repository.
     */
    public void reload() {
        loadHome(repository.getCurrentArea());
    }
}
