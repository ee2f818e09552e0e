/*
 * Shows a list of areas loaded through AreaPresenter and hands the tapped one back to the caller
 * as an activity result. initViews wires up the list and its click listener, and onPostCreate asks
 * the presenter to load. The presenter then calls showAreas with the data, or returnResult after a
 * tap. returnResult puts the chosen AreaBean under the "area" extra with RESULT_OK and closes the
 * screen.
 */
package cc.dradebex.shelltree.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.shelltree.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import java.util.ArrayList;
import java.util.List;

/**
 * HomeFragment navigates to this route with a request code and expects the "area" extra back.
 */
@Route(path = "/home/area")
public class AreaActivity extends BaseActivity<AreaContract.AreaView, AreaPresenter> implements AreaContract.AreaView {


    private RecyclerView recyclerView;
    private AreaAdapter adapter;

    @Override
    protected AreaPresenter createPresenter(AreaContract.AreaView view) {
        return new AreaPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.area_listview);
        adapter = new AreaAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Taps go through the presenter, which calls returnResult on this view only while the view
        // is still attached.
        adapter.setOnItemClickListener(new AreaAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, AreaBean bean, int position) {
                presenter.selectArea(bean);
            }
        });

        Toolbar bar = findViewById(R.id.area_bar_top);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private List<AreaBean> areas;
    /**
     * Loading starts here, after initViews has created the adapter and list, because showAreas
     * uses both.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.loadAreas();
    }

    @Override
    public void showAreas(List<AreaBean> areas) {
        // Copies the incoming list so the adapter holds this activity's own list object rather
        // than the caller's.
        this.areas = new ArrayList<>();
        this.areas.addAll(areas);
        adapter.setAreas(this.areas);
        // The adapter is attached only once data exists, because its getItemCount reads the list
        // directly.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void returnResult(AreaBean area) {
        Intent intent = new Intent();
        intent.putExtra("area", area);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showMessage(int code, String message) {
        showToast(message);
    }
}
