/*
 * Decides what the web screen loads and shows: it stamps every load with the stored token and a
 * timestamp, turns "protocol" links into router navigation or logout, and filters page titles.
 * Each public method does nothing when getView() is null and otherwise calls back into
 * WebContract.View; a reload after login or logout picks up whatever token UserPrefs then holds.
 */
package cc.dradebex.hybrid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cc.dradebex.common.NetworkUtils;
import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.prefs.UserPrefs;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class WebPresenter extends BasePresenter<WebContract.View> {

    public WebPresenter(WebContract.View view) {
        super(view);
    }

    public void loadRequest(String url) {
        Log.d("shell_tree", "request " + url);

        if (getView() == null) {
            return;
        }

        // When offline, nothing loads and the prompt asks the user to pull to refresh; loading
        // waits for a later call.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showMessage(0, "当前网络信号不稳定，请下拉刷新~");
        } else {
            getView().loadUrl(appendAuthParams(url));
        }
    }

    public void handlePageFinished(String titleFromPage, String titleFromUser) {
        if (getView() == null) {
            return;
        }

        // A caller title made only of CJK ideographs in U+4E00 to U+9FA5 is kept; a null, empty,
        // Latin or mixed title is replaced by the page's own title.
        if (!isChinese(titleFromUser)) {
            getView().setTitle(titleFromPage);
        }
    }

    /**
     * True when the title is an address, as on the engine's error page.
     */
    public boolean handleReceivedTitle(String title) {
        // A substring test that ignores letter case: any title containing "http" counts.
        if (title != null && !title.isEmpty() && title.toLowerCase().contains("http")) {
            if (getView() != null) {
                getView().showMessage(0, "当前网络信号不稳定，请下拉刷新~");
            }
            return true;
        }
        return false;
    }

    public void handleProtocolUri(Uri uri) {
        if (getView() == null) {
            return;
        }

        String action = uri.getQueryParameter("action");
        if (action != null) {
            // open routes with close=true; show routes with the NEW_TASK and CLEAR_TOP flags; exit
            // clears the stored token and reloads, so the next URL carries an empty token. A
            // missing or unknown action is ignored.
            if (action.equals("open")) {
                Postcard postcard = buildPostcard(uri);
                postcard.withBoolean("close", true);
                getView().openPage(postcard);
            } else if (action.equals("show")) {
                Postcard postcard = buildPostcard(uri);
                postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getView().openPage(postcard);
            } else if (action.equals("exit")) {
                UserPrefs.clearToken();
                getView().reload();
            }
        }
    }

    public void openExternal(String content) {
        if (getView() != null) {
            getView().openExternal(content);
        }
    }

    public void showError(int statusCode, String title) {
        if (getView() != null) {
            getView().showMessage(statusCode, title);
        }
    }

    private boolean isChinese(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        return Pattern.matches("[\\u4e00-\\u9fa5]+", str);
    }

    private Postcard buildPostcard(Uri uri) {
        Postcard postcard = ARouter.getInstance().build(uri.getPath());

        Iterator<String> keys = uri.getQueryParameterNames().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = uri.getQueryParameter(key);

            // Only values of the form "string@..." become extras, and all others, including the
            // "action" parameter itself, are skipped: id=string@a@b gives extra id = "a@b", while
            // n=int@5 is dropped.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // values are encoded as "type@value"; the value itself may hold "@"
            String[] split = value.split("@", 2);
            String type = split[0];

            if (type.equals("string") && split.length > 1) {
                // getQueryParameter has already decoded the value once, so this decodes it a
                // second time.
                postcard.withString(key, Uri.decode(split[1]));
            }
        }

        return postcard;
    }

    private String appendAuthParams(String url) {
        Log.d("shell_tree", "raw url:" + url);

        Uri uri = Uri.parse(url);
        Set<String> params = uri.getQueryParameterNames();

        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            Iterator<String> ps = params.iterator();
            while (ps.hasNext()) {
                String p = ps.next();

                // Existing token, t and logintype values are dropped so that the fresh ones
                // appended below are not duplicated.
                if (p.matches("(token|t|logintype)")) {
                    continue;
                }

                // Only the first value of a repeated name is kept: a=1&a=2 becomes a=1.
                builder.appendQueryParameter(p, uri.getQueryParameter(p));
            }
        }

        builder.encodedAuthority(uri.getEncodedAuthority())
                .scheme(uri.getScheme())
                .path(uri.getPath())
                .appendQueryParameter("token", UserPrefs.getToken())
                .appendQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter("logintype", "app");

        return builder.build().toString();
    }

    @Override
    public void start() {

    }
}
