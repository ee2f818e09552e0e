/*
 * Tests MainActivity's bottom bar: the tab titles, one fragment per tab kept across switches, the
 * centre button, the "unit" extra, recreation, and what follows a cancelled login. Each test
 * starts from MainActivity built from the intent that ARouter starts for "/root/main". shown
 * returns the one visible fragment in the content container, so assertSame can check that a tab
 * reuses its fragment.
 */
package cc.dradebex.shelltree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import cc.dradebex.hybrid.WebActivity;
import cc.dradebex.hybrid.WebFragment;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.home.HomeFragment;
import cc.dradebex.user.login.LoginActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BottomNavigationView bar;

    @Before
    public void startMainAsTheSplashDoes() {
        // Routing to "/root/main" records a started-activity intent, and the controller then
        // builds MainActivity from it.
        ARouter.getInstance().build("/root/main").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller is kept so that tests can call recreate and newIntent.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        bar = main.findViewById(R.id.main_bar_bottom);
    }

    @Test
    public void tabsShowTheirFragmentsKeptPerTab() {
        Menu menu = bar.getMenu();
        // The third menu item has an empty title; the check below expects that selecting it keeps
        // home on screen.
        String[] titles = {main.getString(R.string.main_bottom_home), main.getString(R.string.main_bottom_customer), "",
                main.getString(R.string.main_bottom_mall), main.getString(R.string.main_bottom_mine)};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        Fragment home = shown();
        assertTrue(home instanceof HomeFragment);

        bar.setSelectedItemId(menu.getItem(2).getItemId());
        assertSame(home, shown());

        // Each web tab's fragment carries its page URL under "url" in its arguments.
        Fragment customer = webTab(R.id.main_bottom_customer, "/View/Client/MyClient.html?logintype=app");
        webTab(R.id.main_bottom_mall, "/View/IntegralMall/IntegralMall.html?logintype=app");
        webTab(R.id.main_bottom_mine, "/View/My/PersonalCenter.html?logintype=app");
        bar.setSelectedItemId(R.id.main_bottom_customer);
        // Returning to a tab shows the same fragment instance as before, not a new one.
        assertSame(customer, shown());
        bar.setSelectedItemId(R.id.main_bottom_home);
        assertSame(home, shown());

        main.findViewById(R.id.main_imv_center).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(NetworkConfig.baseUrl + "/View/Client/RecommendClient.html?logintype=app", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("close", false));
        // The default is true, so the extra must be present and false.
        assertFalse(web.getBooleanExtra("refresh", true));
    }

    /** Rebuilt by the system (rotation) while a web tab shows: home again, and it alone on screen. */
    @Test
    public void recreatedOnAnotherTabShowsHomeAlone() {
        bar.setSelectedItemId(R.id.main_bottom_mall);
        // recreate rebuilds the activity from saved state, as on rotation.
        main = controller.recreate().get();
        assertTrue(shown() instanceof HomeFragment);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Every content fragment other than the shown one must be hidden, so two tabs never
            // overlap.
            assertTrue(fragment.getId() != R.id.main_container_content || fragment == shown() || fragment.isHidden());
        }
    }

    @Test
    public void unitExtraSelectsItsTabAndAnUnknownOneNothing() {
        String[] units = {"customer", "mine", "home", "mall", "shop"};
        int[] tabs = {R.id.main_bottom_customer, R.id.main_bottom_mine, R.id.main_bottom_home, R.id.main_bottom_mall,
                R.id.main_bottom_mall};
        for (int i = 0; i < units.length; i++) {
            controller.newIntent(new Intent().putExtra("unit", units[i]));
            assertEquals(units[i], tabs[i], bar.getSelectedItemId());
            // Each tab's fragment is tagged with its tab title.
            assertEquals(bar.getMenu().findItem(tabs[i]).getTitle().toString(), shown().getTag());
        }
    }

    @Test
    public void cancelledLoginGoesBackAsTheTabSays() {
        bar.setSelectedItemId(R.id.main_bottom_mine);
        cancelLogin();
        // These checks fit a return to the tab chosen before: cancelling on mine goes back to home
        // and on customer to mall, while cancelling on mall keeps mall.
        assertEquals(R.id.main_bottom_home, bar.getSelectedItemId());

        bar.setSelectedItemId(R.id.main_bottom_mall);
        cancelLogin();
        assertEquals(R.id.main_bottom_mall, bar.getSelectedItemId());

        bar.setSelectedItemId(R.id.main_bottom_customer);
        cancelLogin();
        assertEquals(R.id.main_bottom_mall, bar.getSelectedItemId());
        assertEquals(main.getString(R.string.main_bottom_mall), shown().getTag());
    }

    /** The web tab opens login as its pages do; the user backs out of it. */
    private void cancelLogin() {
        ((WebFragment) shown()).openPage(ARouter.getInstance().build("/passport/login"));
        // The login page is started for a result, which is how the cancel comes back to main.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request code main is expected to use for the login it starts.
        assertEquals(7981, login.requestCode);
        // RESULT_CANCELED with a null intent is what backing out of login delivers.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
    }

    private Fragment webTab(int id, String page) {
        bar.setSelectedItemId(id);
        Fragment fragment = shown();
        assertTrue(fragment instanceof WebFragment);
        assertEquals(NetworkConfig.baseUrl + page, fragment.getArguments().getString("url"));
        return fragment;
    }

    private Fragment shown() {
        // Returns the first visible fragment in the content container, or null when all of them
        // are hidden.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_container_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
