/*
 * Shows the registration rules page in a WebView loaded from the URL that NetworkConfig builds
 * from the register-rule path, with JavaScript enabled. The toolbar's navigation button closes the
 * screen.
 */
package cc.dradebex.user.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cc.dradebex.network.NetworkConfig;
import cc.dradebex.passport.R;
import cc.dradebex.user.ApiEndpoints;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Opened by this route path from the protocol link on the registration screen.
 */
@Route(path = "/user/protocol")
public class ProtocolActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        Toolbar toolbar = findViewById(R.id.protocol_bar_top);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        initWebView();
    }
    private void initWebView(){
        WebView protocolWeb=findViewById(R.id.protocol_web);
        WebSettings settings = protocolWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lay the page out at its declared width and zoom it out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        protocolWeb.loadUrl(NetworkConfig.buildUrl(ApiEndpoints.registerRulePath));
    }

}
