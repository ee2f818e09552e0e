/*
 * Home screen that renders server-described cards with a Tangram engine inside a pull-to-refresh
 * list, with an area label on top. When the activity is created it asks for location permissions.
 * If they are granted, it shows the spinner and starts LocationService, whose reply comes through
 * locationReceiver and calls presenter.loadHome with the coordinates. If they are denied, it
 * reloads with the stored area. Tapping the area label opens the area picker, whose result feeds
 * loadHome again. The initialLoad flag separates the first load, whose spinner showLoading and
 * hideLoading drive, from later swipes, which updateRefreshing controls.
 */
package cc.dradebex.shelltree.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.dradebex.inf.corework.mvp.BaseFragment;
import cc.dradebex.inf.corework.permission.PermissionCallback;
import cc.dradebex.inf.corework.permission.PermissionHelper;
import cc.dradebex.inf.corework.prompt.PromptView;
import cc.dradebex.location.LocationService;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.cells.RecommendCellView;
import cc.dradebex.shelltree.home.cells.TextCell;
import cc.dradebex.shelltree.home.cells.TextViewHolder;
import cc.dradebex.shelltree.template.banner.BannerCard;
import cc.dradebex.shelltree.template.banner.BannerCellView;
import cc.dradebex.shelltree.template.banner.SimpleBannerView;
import cc.dradebex.shelltree.template.bulletin.BulletinCard;
import cc.dradebex.shelltree.template.bulletin.BulletinView;
import cc.dradebex.shelltree.template.footer.DividerFooterView;
import cc.dradebex.shelltree.template.footer.ExpandTextFooter;
import cc.dradebex.shelltree.template.gridpager.GridPageView;
import cc.dradebex.shelltree.template.gridpager.GridPagerCard;
import cc.dradebex.shelltree.template.gridpager.GridPagerView;
import cc.dradebex.shelltree.template.gridpager.PageItemView;
import cc.dradebex.shelltree.template.header.MoreHeaderView;
import cc.dradebex.shelltree.template.horizontalboard.HorizontalBoardCard;
import cc.dradebex.shelltree.template.horizontalboard.HorizontalBoardCellView;
import cc.dradebex.shelltree.template.horizontalboard.HorizontalBoardView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.structure.card.SingleColumnCard;
import com.tmall.wireless.tangram.structure.viewcreator.ViewHolderCreator;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment<HomeContract.HomeView, HomePresenter> implements SwipeRefreshLayout.OnRefreshListener, PermissionCallback, HomeContract.HomeView {

    /**
     * Both location permissions are requested together through PermissionHelper in
     * onActivityCreated.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TangramEngine engine;
    private TextView areaView;
    private PromptView promptView;
    private PermissionHelper permissionHelper;
    /**
     * Stays true until the runnable posted by hideLoading runs after the first load. While it is
     * true, swipes are ignored and updateRefreshing does nothing.
     */
    private boolean initialLoad = true;

    @Override
    protected HomePresenter createPresenter(HomeContract.HomeView view) {
        return new HomePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView = rootView.findViewById(R.id.home_rcv);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(pool);

        // The layout's root view must be the SwipeRefreshLayout itself, or this cast fails.
        refreshLayout = (SwipeRefreshLayout) rootView;
        setupRefresh(refreshLayout);

        // Card keys map a card type in the JSON to a card class, and cell keys map item types to
        // view classes. The indentation shows which cells are used inside which card. Everything
        // must be registered before build(), because the engine is created from the builder.
        TangramBuilder.InnerBuilder builder = TangramBuilder.newInnerBuilder(getContext());
            builder.registerCard("1001", BannerCard.class);
                builder.registerCell("1001-container", SimpleBannerView.class);
                    builder.registerCell("1001-1", BannerCellView.class);
            builder.registerCard("1002", GridPagerCard.class);
                builder.registerCell("1002-container", GridPagerView.class);
                    builder.registerCell("1002-1-container", GridPageView.class);
                        builder.registerCell("1002-1", PageItemView.class);
            builder.registerCard("1003", HorizontalBoardCard.class);
                builder.registerCell("1003-container", HorizontalBoardView.class);
                    builder.registerCell("1003-1", HorizontalBoardCellView.class);
            builder.registerCard("1004", BulletinCard.class);
                builder.registerCell("1004-1", BulletinView.class);

            // Three card types share the single-column layout and the recommend cell registered
            // below.
            builder.registerCard("1005", SingleColumnCard.class);
            builder.registerCard("1006", SingleColumnCard.class);
            builder.registerCard("1007", SingleColumnCard.class);
                builder.registerCell("1005-1", RecommendCellView.class);

            builder.registerCell("2001", MoreHeaderView.class);

            builder.registerCell("3001", DividerFooterView.class);
            builder.registerCell("3002", ExpandTextFooter.class);

        // Type 110 gets a view holder inflated from item_holder instead of a view class.
        builder.registerCell(110, TextCell.class, new ViewHolderCreator(R.layout.item_holder, TextViewHolder.class, TextView.class));
        engine = builder.build();
        // A cell click opens the URL stored on the clicked view, as UrlClickHandler does.
        engine.addSimpleClickSupport(new UrlClickHandler());
        engine.bindView(recyclerView);

        areaView = rootView.findViewById(R.id.home_txv_area);
        areaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens AreaActivity by its route; 9527 is the request code that onActivityResult
                // checks for the picked area.
                ARouter.getInstance().build("/home/area").navigation(HomeFragment.this.getActivity(), 9527);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tells the engine the list has scrolled, then shifts the area label up by the
                // scroll offset so it scrolls away with the content. At an offset of 120 px, the
                // label sits 120 px above its layout position.
                engine.onScrolled();
                areaView.setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });

        promptView = new PromptView(recyclerView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick reloads the page. Backing out of the picker gives a result other
        // than RESULT_OK and leaves the page unchanged.
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            AreaBean area = data.getParcelableExtra("area");
            presenter.loadHome(area);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 153 is the request code given to PermissionHelper in onActivityCreated, so only those
        // results are forwarded.
        if (requestCode == 153) {
            permissionHelper.onRequestPermissionsResult(grantResults);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the engine along with the view hierarchy; initViews builds a new one if the
        // view is created again.
        engine.destroy();
    }

    @SuppressLint("ResourceAsColor")
    private void setupRefresh(final SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void onRefresh() {

        // Swipes during the first load are ignored because that load is already running. After it,
        // passing null makes the presenter reuse the stored area.
        if (!initialLoad) {
            presenter.loadHome(null);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Permission handling starts here; the answer comes back through onPermissionGranted or
        // onPermissionDenied.
        permissionHelper = new PermissionHelper(this, 153);
        permissionHelper.setCallback(this);
        permissionHelper.requestPermissions(LOCATION_PERMISSIONS);
    }

    @Override
    public void showLoading() {
        if (initialLoad) {
            // The call is posted to the view's queue, so the spinner turns on after any work
            // already queued on the layout.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        if (initialLoad) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing initialLoad inside the posted runnable keeps it true until the
                    // spinner has stopped, so swipes only take over after that.
                    refreshLayout.setRefreshing(false);
                    initialLoad = false;
                }
            });
        }
    }

    @Override
    public void showMessage(int code, String error) {
        promptView.showPrompt(error);
        // updateRefreshing does nothing during the first load. hideLoading stops the spinner then.
        updateRefreshing(false);
    }

    @Override
    public void showCards(JSONArray cards) {
        promptView.hidePrompt();
        // The new cards replace the engine's data, and bringToFront keeps the area label drawn
        // above the list.
        engine.setData(cards);
        updateRefreshing(false);
        areaView.bringToFront();
    }

    @Override
    public void showArea(String areaTitle) {
        areaView.setText(areaTitle);
    }

    /**
     * Receives the location lookup result from LocationService. With a null handler,
     * onReceiveResult runs on the sending thread, so the reply is moved to the UI thread before
     * the presenter is used.
     */
    private ResultReceiver locationReceiver = new ResultReceiver(null) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any other result code is ignored here.
            if (resultCode == 455) {
                final Address address = resultData.getParcelable("result");
                Log.d("shell_tree", "we got a address form location");

                com.lzy.okgo.utils.HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            // Only the coordinates are copied, and name stays empty, so
                            // HomePresenter fills in the name from the server's city after
                            // loading. Without an address, passing null makes the presenter fall
                            // back to the stored area.
                            AreaBean bean = new AreaBean();
                            if(address.hasLatitude()) {
                                bean.latitude = address.getLatitude();
                            }
                            if(address.hasLongitude()) {
                                bean.longitude = address.getLongitude();
                            }
                            presenter.loadHome(bean);
                        } else {
                            presenter.loadHome(null);
                        }
                    }
                });
            }
        }
    };

    private void startLocation() {
        Intent service = new Intent(getContext(), LocationService.class);
        // The receiver travels inside the intent so the service can reply to this fragment.
        service.putExtra("receiver", locationReceiver);
        getContext().startService(service);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        showLoading();
        startLocation();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Without location, the page loads using the area saved in the repository.
        presenter.reload();
    }

    /**
     * During the first load this does nothing and leaves the spinner to hideLoading; after that it
     * drives the swipe spinner directly.
     */
    private void updateRefreshing(boolean refreshing) {
        if (!initialLoad) {
            refreshLayout.setRefreshing(refreshing);
        }
    }
}
