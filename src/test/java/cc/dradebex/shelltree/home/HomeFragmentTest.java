/*
 * Tests the home tab end to end against the stub ApiServer. Location permission and
 * LocationService decide the area, the server's home for that area is drawn as cards, and each
 * card item opens WebActivity. startHome builds MainActivity with location granted or denied.
 * locate plays the phone's part by running the service the fragment started and feeding it a GPS
 * fix. find, texts and click read and press views in the home fragment's view tree. All tests
 * share the app, the server and the activity that startHome built last.
 */
package cc.dradebex.shelltree.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dradebex.TestSupport;
import cc.dradebex.location.LocationService;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.main.MainActivity;
import cc.dradebex.shelltree.repo.TabRepository;
import cc.dradebex.stubserver.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Location granted: the fix goes through LocationService to the home of Chengdu, every card type drawn. */
    @Test
    public void homeOfTheLocationIsDrawn() throws Exception {
        startHome(true);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment().getView();
        // Refreshing stays on until the location arrives and, after it, the home.
        assertTrue(refresh.isRefreshing());
        locate(30.57, 104.07);
        TestSupport.until(() -> texts().contains("成都热门楼盘"));
        assertFalse(refresh.isRefreshing());
        assertEquals("成都", area());
        assertEquals("成都", TabRepository.getInstance().getCurrentArea().name);
        for (String text : new String[]{"新房", "成都本周新开楼盘 3 个", "为你推荐", "成都·阳光花园", "热销", "12000元/㎡",
                "佣金 1%", "推荐客户", "查看更多", "成都·书香府", "成都·滨江一号", "t1 pos: 1 SingleColumnCard 成都"}) {
            // The text doubles as the failure message, so a failure names the missing entry.
            assertTrue(text, texts().contains(text));
        }
        // banner page, grid icon, bulletin icon, board image, recommend cover: from the server through Glide
        final View[] images = {find("BannerCellView", null).get(0), find("LinearLayout", "新房").get(0).findViewById(R.id.icon),
                find("ImageView", null).get(0), find("HorizontalBoardCellView", null).get(0),
                find("RecommendCellView", null).get(0).findViewById(R.id.recommend_imv)};
        // Glide loads asynchronously, so wait until each of the five views has a drawable.
        TestSupport.until(() -> {
            for (View image : images) {
                if (((ImageView) image).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The stub home for this area is expected to contain exactly two divider footers.
        assertEquals(2, find("DividerFooterView", null).size());
        // the bulletin's rolling text keeps to its row
        View marquee = find("MarqueeView", null).get(0);
        // The marquee's height must equal that of its parent row and must not grow with the text
        // it rolls.
        assertEquals(((View) marquee.getParent()).getHeight(), marquee.getHeight());

        // pull to refresh reloads the saved area
        AreaBean beijing = new AreaBean();
        beijing.id = "110100";
        beijing.name = "北京";
        TabRepository.getInstance().saveArea(beijing);
        // onRefresh is called directly instead of through a pull gesture; the saved Beijing area
        // replaces Chengdu.
        fragment().onRefresh();
        TestSupport.until(() -> texts().contains("北京热门楼盘"));
    }

    /** Each kind of card item opens its target in the web page with close set. */
    @Test
    public void cardItemOpensItsTarget() throws Exception {
        startHome(true);
        locate(30.57, 104.07);
        TestSupport.until(() -> texts().contains("成都热门楼盘"));
        // baseUrl points at the stub server, so every expected URL is that address plus a page
        // path.
        String base = NetworkConfig.baseUrl;
        click(find("BannerCellView", null).get(0), base + "/pages/banner.html?id=1&area=510100");
        click(find("LinearLayout", "新房").get(0), base + "/pages/entry.html?c=new");
        // get(1) is the second board cell in tree order, the one for house 12.
        click(find("HorizontalBoardCellView", null).get(1), base + "/pages/house.html?id=12");
        click(find("TextView", "成都公积金贷款额度上调").get(0), base + "/pages/news.html?id=2");
        // get(1) is the second ImageView in tree order, which opens the area's news list.
        click(find("ImageView", null).get(1), base + "/pages/news.html?area=510100");
        click(find("AppCompatTextView", "更多").get(0), base + "/pages/hot.html?area=510100");
        View row = find("RecommendCellView", null).get(3);
        click(row, base + "/pages/house.html?id=4");
        // The row and its recommend button open different pages for the same house 4.
        click(row.findViewById(R.id.recommend_txv_recommend), base + "/View/Client/RecommendClient.html?logintype=app&house=4");
    }

    /** Denied: no location, the saved area's home. Location off on the phone: the same after 3 s. */
    @Test
    public void deniedPermissionOrNoProviderLoadsSavedArea() throws Exception {
        AreaBean hangzhou = new AreaBean();
        hangzhou.id = "330100";
        hangzhou.name = "杭州";
        TabRepository.getInstance().saveArea(hangzhou);
        startHome(false);
        TestSupport.until(() -> texts().contains("杭州热门楼盘"));
        assertEquals("杭州", area());
        // With permission denied, no LocationService is started.
        assertNull(shadowOf(app).getNextStartedService());

        // With location switched off, the service gets no fix, so the home has to come from the
        // timeout.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLocationEnabled(false);
        startHome(true);
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Advances the main looper past the 3 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.until(() -> texts().contains("杭州热门楼盘"));
    }

    /** Two fixes at once: one answer, and the timeout none. */
    @Test
    public void twoFixesGiveOneAnswer() throws Exception {
        // The receiver has no handler, so onReceiveResult runs on whichever thread sends the
        // result; the synchronized list keeps those adds visible to the test thread.
        final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
        Intent start = new Intent(app, LocationService.class).putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultCode);
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start);
        service.create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Two identical fixes arrive before the timeout.
        shadowOf(manager).simulateLocation(location);
        shadowOf(manager).simulateLocation(location);
        // Idle past 3 s so that the timeout also gets its chance to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.until(() -> shadowOf(service.get()).isStoppedBySelf());
        // Two fixes and one timeout must together produce exactly one result.
        assertEquals(1, answers.size());
    }

    /** Offline with no saved home: the prompt; a good load, with no location and no area, puts the list back
     * labelled 全国; opened offline again: the saved home. */
    @Test
    public void offlineShowsSavedHomeElseThePrompt() throws Exception {
        // No server and no location: nothing is cached yet, so the error prompt shows and the list
        // is not in the view tree.
        server.stop();
        startHome(false);
        TestSupport.until(() -> texts().contains(app.getString(R.string.error_network)));
        assertNull(activity.findViewById(R.id.home_rcv));

        server = TestSupport.startServer();
        fragment().onRefresh();
        TestSupport.until(() -> texts().contains("热门楼盘"));
        assertFalse(texts().contains(app.getString(R.string.error_network)));
        // After a load with no location and no saved area, the label reads 全国.
        assertEquals("全国", area());

        server.stop();
        // A new activity, offline again: the home saved by the good load is drawn instead of the
        // prompt.
        startHome(false);
        TestSupport.until(() -> texts().contains("热门楼盘"));
        assertFalse(texts().contains(app.getString(R.string.error_network)));
    }

    private void startHome(boolean grant) {
        if (grant) {
            // Granted before the activity is built, so the activity finds the permissions already
            // held.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!grant) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Answers the activity's own permission request with -1, PERMISSION_DENIED, for both
            // permissions.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        }
        // Runs the work the activity posted during start-up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's part: runs the service the fragment started and gives LocationManager a GPS fix. */
    private void locate(double latitude, double longitude) throws Exception {
        // The intent of the service the fragment started; getNextStartedService consumes it, so
        // each start is read once.
        final ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        // The service stops itself once it has answered; destroy then ends the controller's
        // instance.
        TestSupport.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private void click(View view, String url) {
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
        // Takes the next started activity, so each call checks the intent of its own click.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("cc.dradebex.hybrid.WebActivity", web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // The default is false, so the extra must be present and true.
        assertTrue(web.getBooleanExtra("close", false));
    }

    private HomeFragment fragment() {
        // Takes the first fragment of the activity, which these tests treat as the home fragment.
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private String area() {
        return ((TextView) fragment().getView().findViewById(R.id.home_txv_area)).getText().toString();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : find("", null)) {
            // isShown leaves out text in hidden views, so a hidden error prompt does not count.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Views in the home tab whose class is named so ("" for all), optionally holding a text view with the text. */
    private List<View> find(String className, String text) {
        List<View> found = new ArrayList<>();
        collect(fragment().getView(), className, text, found);
        return found;
    }

    private void collect(View view, String className, String text, List<View> found) {
        // A view matches only when both conditions hold. An ancestor also matches when it holds
        // the text somewhere below, so find("LinearLayout", "新房") lists every such layout,
        // outermost first.
        if ((className.isEmpty() || view.getClass().getSimpleName().equals(className))
                && (text == null || hasText(view, text))) {
            found.add(view);
        }
        // Children are visited after their parent and in child order, so list indices follow a
        // pre-order walk.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), className, text, found);
            }
        }
    }

    private boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares the CharSequence, which may be styled text, by its characters
            // alone.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
