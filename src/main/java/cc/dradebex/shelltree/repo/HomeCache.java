/*
 * Offline fallback for the home screen: it parses the last home JSON saved in UserPrefs and
 * delivers it. When nothing is stored or the stored text fails to parse, it reports error code 600
 * with the network error string.
 */
package cc.dradebex.shelltree.repo;

import android.text.TextUtils;

import cc.dradebex.common.AppContext;
import cc.dradebex.network.GsonHolder;
import cc.dradebex.network.ResultCallback;
import cc.dradebex.prefs.UserPrefs;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.beans.HomeBean;

class HomeCache {

	public void load(AreaBean area, ResultCallback<HomeBean> callback) {
		String homeStr = UserPrefs.getHome();
		if (!TextUtils.isEmpty(homeStr)) {
			try {
				callback.onSuccess(GsonHolder.getGson().fromJson(homeStr, HomeBean.class));
			} catch (Exception e) {
				// error jsonstr
				callback.onError(600, AppContext.getString(R.string.error_network));
			}
		} else {
			callback.onError(600, AppContext.getString(R.string.error_network));
		}
	}

}
