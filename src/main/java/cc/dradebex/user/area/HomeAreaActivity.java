/*
 * Lets the user pick an area from a server-loaded list and returns it to the caller. onCreate sets
 * up the RecyclerView and adapter, starts the area request and registers the click listener. The
 * adapter is attached only once the response is parsed, so the list stays empty until then. A tap
 * finishes the activity with result code 300 and the chosen name in the "area" extra.
 */
package cc.dradebex.user.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.dradebex.network.NetworkConfig;
import cc.dradebex.passport.R;
import cc.dradebex.user.ApiEndpoints;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class HomeAreaActivity extends Activity {

    private List<AreaListResponse.Area> areas;
    private RecyclerView recyclerView;
    private AreaAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);

        recyclerView = findViewById(R.id.area_listview);

        adapter = new AreaAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loadAreas();

        // Registering after loadAreas works because the request completes asynchronously, after
        // onCreate returns.
        adapter.setOnAreaClickListener(new AreaAdapter.OnAreaClickListener() {
            @Override
            public void onAreaClick(View v, String name, int position) {
                Intent intent = new Intent();
                intent.putExtra("area", name);
                setResult(300, intent);
                finish();
            }
        });
    }

    private void loadAreas() {
        String url = NetworkConfig.buildUrl(ApiEndpoints.areaPath);
        // The JSON body carries only the _datatype field.
        String params = "{\"_datatype\": \"json\",}";
        PostRequest<String> request = OkGo.<String>post(url)
                .upJson(params);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                AreaListResponse areaList = gson.fromJson(response.body(), AreaListResponse.class);

                // Copies the parsed areas into a new list held by this activity, then gives that
                // list to the adapter.
                areas = new ArrayList<>();
                areas.addAll(areaList.getAreas());
                adapter.setAreas(areas);
                // Attaching here, not in onCreate, keeps the adapter from counting a list that has
                // not been set.
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
