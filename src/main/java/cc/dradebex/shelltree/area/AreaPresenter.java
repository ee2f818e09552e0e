/*
 * Loads areas from the shared TabRepository and forwards either the list or the error to the
 * attached view. selectArea passes the tapped area back so the view can return it. Each callback
 * checks getView first, so results that arrive after the view is gone are dropped.
 */
package cc.dradebex.shelltree.area;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.network.AbstractResultCallback;
import cc.dradebex.shelltree.repo.TabRepository;

import java.util.List;

public class AreaPresenter extends BasePresenter<AreaContract.AreaView> {

    private TabRepository repository = TabRepository.getInstance();

    public AreaPresenter(AreaContract.AreaView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    public void loadAreas() {
        repository.loadAreas(new AbstractResultCallback<List<AreaBean>>() {

            @Override
            public void onSuccess(List<AreaBean> beans) {
                if (getView() != null) {
                    getView().showAreas(beans);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (getView() != null) {
                    getView().showMessage(code, errorMsg);
                }
            }
        });
    }

    public void selectArea(AreaBean area) {
        if (getView() != null) {
            getView().returnResult(area);
        }
    }
}
