/*
 * Robolectric tests of the web screen, run against the local API server with token tk1 saved
 * before each test. Each test opens WebActivity or the main screen's mall tab and plays the
 * browser's part through engine and link, which call the WebView's client callbacks directly. It
 * then checks the loaded URL, the toolbar title, the prompt text and the intents started. Login
 * results go in through the activity shadow, so no real page or login screen ever runs.
 */
package cc.dradebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dradebex.TestSupport;
import cc.dradebex.prefs.UserPrefs;
import cc.dradebex.shelltree.main.MainActivity;
import cc.dradebex.stubserver.ApiServer;

import com.alibaba.android.arouter.launcher.ARouter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Saved before any activity starts, so the loaded URLs carry token=tk1.
        UserPrefs.setToken("tk1");
    }

    @After
    public void tearDown() {
        // Stopped after every test; each test starts its own server on a new port.
        server.stop();
    }

    @Test
    public void cardPageOpensThroughRouteAndCloses() throws Exception {
        // Goes through the router, whose start is then read back from the application's queue.
        ARouter.getInstance().build("/external/web").withString("url", server.baseUrl() + "/pages/house.html?id=11")
                .withBoolean("close", true).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_wbv);
        // The page's own id stays first; token, a numeric t and logintype=app are appended after
        // it.
        assertTrue(shadowOf(view).getLastLoadedUrl().matches(".*/pages/house\\.html\\?id=11&token=tk1&t=\\d+&logintype=app"));
        // The route gives no refresh extra, so pull to refresh stays off.
        assertFalse(((SwipeRefreshLayout) web.findViewById(R.id.web_spr)).isEnabled());

        engine(view);
        View strip = web.findViewById(R.id.web_psv_progress);
        assertTrue(strip.isShown());
        // The progress strip, shown at 60 %, is hidden within 100 ms of the page finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(strip.isShown());
        // the stand-in engine's page title is its URL
        assertEquals(view.getTitle(), title(web));

        Toolbar toolbar = web.findViewById(R.id.top_bar_toolbar);
        // The toolbar's second child; with close set, clicking it finishes the screen.
        toolbar.getChildAt(1).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void authParamsReplaceOldOnesAndLoginResultReloads() throws Exception {
        // The old token, t and logintype must be dropped, and q holds an encoded &, = and #.
        Activity web = open("/pages/news.html?token=old&t=1&logintype=web&id=2&q=a%26b%3Dc%23d", null, false);
        WebView view = web.findViewById(R.id.web_wbv);
        Uri loaded = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // Other parameters keep their order, and the three auth parameters are added at the end.
        assertEquals("[id, q, token, t, logintype]", loaded.getQueryParameterNames().toString());
        // The value survives re-encoding intact.
        assertEquals("a&b=c#d", loaded.getQueryParameter("q"));
        assertEquals("tk1", loaded.getQueryParameter("token"));
        // t is regenerated rather than copied.
        assertFalse("1".equals(loaded.getQueryParameter("t")));
        assertEquals("app", loaded.getQueryParameter("logintype"));

        // A protocol link to the login page starts it for a result instead of loading it.
        link(view, "protocol:/passport/login?action=open");
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(7981, login.requestCode);
        // The token changes before the result arrives, so the reload must read it afresh.
        UserPrefs.setToken("tk2");
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("tk2", Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("token"));
        assertNull(((Toolbar) web.findViewById(R.id.top_bar_toolbar)).getNavigationIcon());

        // Outside the main tab, a cancelled login closes the screen.
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void protocolLinksInMallTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the mall tab shows a web fragment inside the main screen.
        main.<android.support.design.widget.BottomNavigationView>findViewById(cc.dradebex.shelltree.R.id.main_bar_bottom)
                .setSelectedItemId(cc.dradebex.shelltree.R.id.main_bottom_mall);
        WebView view = main.findViewById(R.id.web_wbv);
        // Drops the starts made while setting up the main screen, so the next read is the link's
        // own start.
        shadowOf(app).clearNextStartedActivities();

        // Values prefixed string@ become string extras and are decoded, so from is "mall tab".
        link(view, "protocol:/passport/login?action=open&from=string@mall%20tab");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7981, login.requestCode);
        assertEquals("mall tab", login.intent.getStringExtra("from"));
        // Inside the tab, the login page is started with close set.
        assertTrue(login.intent.getBooleanExtra("close", false));
        UserPrefs.setToken("tk3");
        // In the tab, a cancelled login reloads the page with the current token instead of
        // finishing.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("tk3", Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("token"));
        shadowOf(app).clearNextStartedActivities();

        link(view, "protocol:/root/main?action=show&unit=string@mine&from=string&mail=string@a@b.cn");
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());
        // Exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, show.getFlags());
        assertEquals("mine", show.getStringExtra("unit"));
        assertFalse(show.hasExtra("from"));
        assertEquals("a@b.cn", show.getStringExtra("mail"));

        // The exit action clears the saved token and reloads the page with an empty token
        // parameter.
        link(view, "protocol:/?action=exit");
        assertEquals("", UserPrefs.getToken());
        assertEquals("", Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("token"));

        // Other schemes go to the system as a view intent for the same URI.
        link(view, "tel:10086");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("tel:10086", sent.getDataString());
    }

    @Test
    public void chineseTitleStaysOthersGiveWayAndErrorsPrompt() throws Exception {
        // A title given in Chinese is kept after the page loads.
        Activity chinese = open("/pages/hot.html", "热门楼盘", false);
        engine((WebView) chinese.findViewById(R.id.web_wbv));
        assertEquals("热门楼盘", title(chinese));

        // A non-Chinese title gives way to the error title once the missing page returns an error
        // status.
        Activity web = open("/pages/missing.html", "Hot 1", false);
        WebView view = web.findViewById(R.id.web_wbv);
        engine(view);
        assertEquals(app.getString(R.string.error_title_default), title(web));
        assertEquals(app.getString(R.string.error_server), prompt(web));
        // While the error prompt shows, its loading drawable keeps running; the refresh below
        // stops it.
        Animatable loading = (Animatable) ((ImageView) web.findViewById(R.id.prompt_imv_loading)).getDrawable();
        assertTrue(loading.isRunning());
        // On error the WebView is detached and pull to refresh turns on, even though refresh was
        // false.
        assertNull(view.getParent());
        assertTrue(((SwipeRefreshLayout) web.findViewById(R.id.web_spr)).isEnabled());

        ((WebFragment) ((WebActivity) web).getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // onRefresh puts the WebView back in place of the prompt.
        assertTrue(view.isShown());
        assertFalse(loading.isRunning());
        String url = shadowOf(view).getLastLoadedUrl();
        // A failed lookup during the reload gives the same server error prompt.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onReceivedError(view, request(url), new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(app.getString(R.string.error_server), prompt(web));
    }

    @Test
    public void noNetworkShowsPrompt() throws Exception {
        // With no active network the screen never creates its WebView and shows the network prompt
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity web = open("/pages/hot.html", null, true);
        assertEquals("当前网络信号不稳定，请下拉刷新~", prompt(web));
        assertNull(web.findViewById(R.id.web_wbv));
    }

    private Activity open(String path, String title, boolean refresh) {
        // Builds the screen straight from extras, without the router.
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + path)
                .putExtra("title", title).putExtra("refresh", refresh);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The phone's browser engine: fetches what the WebView was told to load and calls its clients. */
    private static void engine(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Callbacks come in the order of a real load: started, 60 %, any HTTP error, 100 %,
        // finished.
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        // Asks the local server for the real status, so a missing page yields its error status.
        int status = ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        if (status >= 400) {
            client.onReceivedHttpError(view, request(url), new WebResourceResponse("text/plain", "utf-8", status, "Not Found", null, null));
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, url);
    }

    private static void link(WebView view, String url) {
        // The client must claim the link instead of loading it; idling then runs whatever the
        // client posted.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static String title(Activity web) {
        return ((TextView) web.findViewById(R.id.top_bar_txv_title)).getText().toString();
    }

    /**
     * Text of the prompt shown in place of the page.
     */
    private static String prompt(Activity web) {
        return ((TextView) web.findViewById(R.id.prompt_txv_content)).getText().toString();
    }
}
