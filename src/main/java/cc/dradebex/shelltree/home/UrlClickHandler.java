/*
 * Handles clicks on Tangram cells by reading the URL tag on the clicked view and resolving it with
 * NetworkConfig.buildUrl. It then opens the result on the web route with close set to true.
 */
package cc.dradebex.shelltree.home;

import android.view.View;

import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.SimpleClickSupport;

public class UrlClickHandler extends SimpleClickSupport {

    public UrlClickHandler() {
        setOptimizedMode(true);
    }

    @Override
    public void defaultClick(View view, BaseCell cell, int eventType) {
        super.defaultClick(view, cell, eventType);

        // The clicked view must carry its target under TARGET_URL_ID, because toString is called
        // on it directly.
        Object target = view.getTag(R.id.TARGET_URL_ID);
        final String url = NetworkConfig.buildUrl(target.toString());
        ARouter.getInstance().build("/external/web")
                .withString("url", url)
                .withBoolean("close", true)
                .navigation();
    }
}
