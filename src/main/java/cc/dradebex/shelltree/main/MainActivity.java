/*
 * Hosts the main screen: a bottom navigation bar whose tabs come from the presenter, and a
 * container where each tab's fragment is created on its first selection and afterwards only shown
 * or hidden. onPostCreate asks the presenter to load tabs, and the presenter calls back
 * renderTabs. Every tab tap goes through the presenter to onTabSelected and then switchFragment.
 * currentFragment and previousItemId link the selection listener, switchFragment and
 * onActivityResult, which forwards results and rolls back a cancelled tab change.
 */
package cc.dradebex.shelltree.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import cc.dradebex.common.StatusBarUtil;
import cc.dradebex.hybrid.WebFragment;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.base.SeedActivity;
import cc.dradebex.shelltree.home.HomeFragment;
import cc.dradebex.shelltree.update.UpdateManager;
import cc.dradebex.shelltree.utils.NavBarStyler;

import com.alibaba.android.arouter.facade.annotation.Route;
import java.util.List;

@Route(path = "/root/main")
public class MainActivity extends SeedActivity<MainContract.MainView, MainPresenter> implements MainContract.MainView {

    private BottomNavigationView bottomNav;

    /**
     * Fragment now shown in the container; null until the first switchFragment and again after the
     * activity is recreated.
     */
    private Fragment currentFragment;

    /**
     * Tab that was selected just before the latest selection, used by onActivityResult to roll
     * back.
     */
    private int previousItemId;

    /**
     * Cleared below Android M, after which the top divider stays hidden for every tab.
     */
    private boolean showDivider = true;

    private View dividerTop;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected MainPresenter createPresenter(MainContract.MainView v) {
        return new MainPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        dividerTop = findViewById(R.id.main_divider_top);

        int flags = 0;
        // Below Android M a nonzero flags value goes to StatusBarUtil.setColor, and the divider is
        // hidden for good because showDivider turns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flags = 66;
            showDivider = false;
            dividerTop.setVisibility(View.GONE);
        }

        StatusBarUtil.setColor(this, Color.WHITE, flags);

        StatusBarUtil.setLightMode(this);

        bottomNav = findViewById(R.id.main_bar_bottom);

        findViewById(R.id.main_imv_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/external/web")
                        .withString("url", NetworkConfig.buildUrl("/View/Client/RecommendClient.html?logintype=app"))
                        .withBoolean("close", true)
                        .withBoolean("refresh", false)
                        .navigation();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Needs bottomNav from initViews. renderTabs fills the menu and then selects home.
        presenter.loadTabs();

        // The update check runs only when both storage permissions are already granted; nothing
        // here asks for them.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {

            UpdateManager updateManager = new UpdateManager(this);
            updateManager.checkUpdate();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 7981 cancelled, the mine tab returns to home, the mall tab stays put, and
        // any other tab returns to previousItemId. Selecting a tab fires the listener again, so
        // previousItemId becomes the tab being left. For example, home then customer then cancel
        // leaves home shown and previousItemId equal to customer.
        if (requestCode == 7981 && resultCode == RESULT_CANCELED) {
            int itemId = bottomNav.getSelectedItemId();
            if (itemId == R.id.main_bottom_mine) {
                bottomNav.setSelectedItemId(R.id.main_bottom_home);
            } else if (itemId != R.id.main_bottom_mall) {
                bottomNav.setSelectedItemId(previousItemId);
            }

        }
        // Every result, not only 7981, is passed on to the shown fragment, so currentFragment must
        // already be set by a tab selection.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showMessage(int type, String msg) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String unit = intent.getStringExtra("unit");
        // Known unit values select their tab through the usual listener path; an empty, missing or
        // unknown value changes nothing.
        if (!TextUtils.isEmpty(unit)) {
            if (unit.equals("customer")) {
                bottomNav.setSelectedItemId(R.id.main_bottom_customer);
            } else if (unit.equals("mine")) {
                bottomNav.setSelectedItemId(R.id.main_bottom_mine);
            } else if (unit.equals("home")) {
                bottomNav.setSelectedItemId(R.id.main_bottom_home);
            } else if (unit.equals("mall")) {
                bottomNav.setSelectedItemId(R.id.main_bottom_mall);
            }
        }

    }

    @Override
    public void renderTabs(List<TabItem> tabs) {
        // A null tint list leaves each icon drawn in its own colors instead of the bar's tint.
        bottomNav.setItemIconTintList(null);

        int count = 0;
        // Menu order equals the list index, since count rises for every item. A placeholder takes
        // its slot with an empty title and no icon.
        for (TabItem item : tabs) {
            if (!item.isPlaceholder()) {
                bottomNav.getMenu().add(R.id.main_group_primary, item.id, count, item.titleRes)
                        .setIcon(item.iconRes);
                count++;
            } else {
                bottomNav.getMenu().add(R.id.main_group_primary, item.id, count, "");

                count++;
            }

        }

        NavBarStyler.apply(bottomNav);


        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Read before the switch, so it still holds the tab being left.
                previousItemId = bottomNav.getSelectedItemId();
                presenter.onTabSelected(item.getItemId(), item.getTitle().toString());
                // Returning true lets the bar mark the item selected, even when the presenter
                // ignores it for id 0.
                return true;
            }
        });

        // Selecting home after the listener is installed loads the home fragment through the
        // normal selection path.
        bottomNav.setSelectedItemId(R.id.main_bottom_home);

    }

    @Override
    public void onTabSelected(int id, String title) {
        // The top divider shows only on the home tab, and only while showDivider is true.
        if (showDivider) {
            if (id == R.id.main_bottom_home) {
                dividerTop.setVisibility(View.VISIBLE);
            } else {
                dividerTop.setVisibility(View.GONE);
            }
        }

        switchFragment(id, title);
    }

    private void switchFragment(int id, String title) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding rather than removing keeps each tab's fragment and its state alive. After a
        // restore currentFragment is null, so every restored fragment is hidden.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        } else {
            for (Fragment restored : fm.getFragments()) {
                transaction.hide(restored);
            }
        }


        // Fragments are found by their tab title, which is also the tag used on add, so two tabs
        // with the same title would share one fragment.
        Fragment fragment = fm.findFragmentByTag(title);
        Bundle args = new Bundle();

        // On the first visit to a tab, home gets a HomeFragment. The other three tabs get a
        // WebFragment with their page URL, refresh set to true and the tab title as args.
        if (fragment == null) {
            switch (id) {
                case R.id.main_bottom_home:
                    fragment = Fragment.instantiate(this, HomeFragment.class.getName());
                    break;
                case R.id.main_bottom_mall:
                    args.putString("url", NetworkConfig.buildUrl("/View/IntegralMall/IntegralMall.html?logintype=app"));
                    args.putBoolean("refresh", true);
                    args.putString("title", getString(R.string.main_bottom_mall));
                    fragment = Fragment.instantiate(this, WebFragment.class.getName(), args);
                    break;
                case R.id.main_bottom_customer:
                    args.putString("url", NetworkConfig.buildUrl("/View/Client/MyClient.html?logintype=app"));
                    args.putBoolean("refresh", true);
                    args.putString("title", getString(R.string.main_bottom_customer));
                    fragment = Fragment.instantiate(this, WebFragment.class.getName(), args);
                    break;
                case R.id.main_bottom_mine:
                    args.putString("url", NetworkConfig.buildUrl("/View/My/PersonalCenter.html?logintype=app"));
                    args.putBoolean("refresh", true);
                    args.putString("title", getString(R.string.main_bottom_mine));
                    fragment = Fragment.instantiate(this, WebFragment.class.getName(), args);
                    break;
            }

            transaction.add(R.id.main_container_content, fragment, title);
        } else {
            transaction.show(fragment);
        }

        currentFragment = fragment;

        // Committing now attaches the new fragment before the next switch looks it up by tag.
        // Allowing state loss lets the commit run even after the activity's state was saved.
        transaction.commitNowAllowingStateLoss();
    }


}
