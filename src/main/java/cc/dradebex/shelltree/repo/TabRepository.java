/*
 * Singleton that the UI uses for the tab layout, onboarding flags, home data and the selected
 * area. Home data is fetched remotely first. A successful result is also written to UserPrefs as
 * JSON so HomeCache can serve it when a later fetch fails. The current area is likewise stored as
 * JSON and read back on demand.
 */
package cc.dradebex.shelltree.repo;

import cc.dradebex.common.ObjectUtils;
import cc.dradebex.network.GsonHolder;
import cc.dradebex.network.ResultCallback;
import cc.dradebex.prefs.UserPrefs;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.beans.HomeBean;
import cc.dradebex.shelltree.main.TabItem;

import java.util.LinkedList;
import java.util.List;

public class TabRepository {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static TabRepository instance = new TabRepository();

	private final HomeCache homeCache;
	private final HomeRemote homeRemote;

	private TabRepository() {
		homeCache = new HomeCache();
		homeRemote = new HomeRemote();
	}

	public static final TabRepository getInstance() {
		return instance;
	}

	public void setOnboarded(boolean onboarded) {
		UserPrefs.setFirstRunDone(onboarded);
	}

	public boolean needsOnboarding() {
		return UserPrefs.isFirstRun();
	}

	public List<TabItem> getTabs() {
		List<TabItem> tabItems = new LinkedList<>();
		tabItems.add(new TabItem(R.id.main_bottom_home, R.string.main_bottom_home, R.drawable.ic_main_home_selector));
		tabItems.add(new TabItem(R.id.main_bottom_customer, R.string.main_bottom_customer, R.drawable.ic_main_customer_selector));
		// The empty item sits in the middle, third of five, between customer and mall.
		tabItems.add(TabItem.empty());
		tabItems.add(new TabItem(R.id.main_bottom_mall, R.string.main_bottom_mall, R.drawable.ic_main_mall_selector));
		tabItems.add(new TabItem(R.id.main_bottom_mine, R.string.main_bottom_mine, R.drawable.ic_main_mine_selector));
		return tabItems;
	}

	public void loadHome(final AreaBean area, ResultCallback<HomeBean> callback) {
		homeRemote.fetchHome(area, new ResultCallback<HomeBean>() {
			@Override
			public void onSuccess(HomeBean res) {
				// The caller is notified before caching, so a failure while saving cannot affect
				// the delivered result.
				callback.onSuccess(res);
				try {
					UserPrefs.setHome(GsonHolder.getGson().toJson(res));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errcode, String errmsg) {
				// Any remote failure, including HTTP and server errcodes, is hidden from the
				// caller, which instead receives the cached home or HomeCache's code 600.
				homeCache.load(area, callback);
			}
		});
	}

	public void loadAreas(ResultCallback<List<AreaBean>> callback) {
		homeRemote.fetchAreas(callback);
	}

	public void saveArea(AreaBean area) {
		// Null, empty or invalid areas are ignored, leaving the previously saved area in place.
		if (!ObjectUtils.isEmpty(area) && area.isValid()) {
			UserPrefs.setArea(GsonHolder.getGson().toJson(area));
		}
	}

	/**
	 * Returns null when nothing is stored or the stored JSON cannot be parsed.
	 */
	public AreaBean getCurrentArea() {
		String json = UserPrefs.getArea();
		if (!ObjectUtils.isEmpty(json)) {
			try {
				return GsonHolder.getGson().fromJson(json, AreaBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
