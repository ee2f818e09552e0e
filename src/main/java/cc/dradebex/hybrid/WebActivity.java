/*
 * Hosts a single WebFragment for the "/external/web" route. It copies url, title, close and
 * refresh from the launching intent into the fragment's arguments and forwards activity results to
 * that fragment.
 */
package cc.dradebex.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/external/web")
public class WebActivity extends AppCompatActivity {

    private Fragment contentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        bundle.putString("title", getIntent().getStringExtra("title"));
        // Missing boolean extras become false, so close navigation and pull-to-refresh stay off
        // unless the caller turns them on.
        bundle.putBoolean("close", getIntent().getBooleanExtra("close", false));
        bundle.putBoolean("refresh", getIntent().getBooleanExtra("refresh", false));

        contentFragment = Fragment.instantiate(this, WebFragment.class.getName(), bundle);
        ft.add(R.id.web_content, contentFragment);
        // Commits synchronously, so the fragment is attached before onCreate returns.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages opened through WebFragment.openPage are started for a result on this activity, so
        // their results arrive here and must be passed on by hand for the login handling.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
