/*
 * Lists the calls the presenter makes back into the web screen: loading a URL, opening routed or
 * external pages, setting the title and reloading.
 */
package cc.dradebex.hybrid;

import cc.dradebex.inf.corework.mvp.BaseView;

import com.alibaba.android.arouter.facade.Postcard;

public interface WebContract {
    interface View extends BaseView {
        void loadUrl(String url);

        void openPage(Postcard postcard);

        void openExternal(String content);

        void setTitle(String title);

        void reload();
    }
}
