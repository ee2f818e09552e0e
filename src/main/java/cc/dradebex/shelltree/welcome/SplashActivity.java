/*
 * Splash screen that waits three seconds and then asks SplashPresenter where to go, either
 * onboarding or the main screen. Below Marshmallow the wait starts at once. Otherwise storage
 * permissions are requested first, and the wait starts whether they are granted or denied.
 * onDestroy cancels the delayed task, and the resumed flag lets the task skip navigation when the
 * screen is not in the foreground.
 */
package cc.dradebex.shelltree.welcome;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cc.dradebex.common.BuildVersion;
import cc.dradebex.common.StatusBarUtil;
import cc.dradebex.inf.corework.mvp.BaseActivity;
import cc.dradebex.inf.corework.permission.PermissionCallback;
import cc.dradebex.inf.corework.permission.PermissionHelper;
import cc.dradebex.shelltree.R;

public class SplashActivity extends BaseActivity<SplashContract.SplashView, SplashPresenter>
    implements PermissionCallback, SplashContract.SplashView {
  private static final String[] REQUIRED_PERMISSIONS = new String[] {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE,
  };

  private Handler handler = new Handler();
  /**
   * True while the screen is in the foreground. The delayed task reads it when it fires.
   */
  private boolean resumed = true;
  private PermissionHelper permissionHelper;

  @Override protected SplashPresenter createPresenter(SplashContract.SplashView view) {
    // The view argument is not used; this activity is passed as the view.
    return new SplashPresenter(this);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_splash;
  }

  @Override protected void initViews() {
    super.initViews();
    StatusBarUtil.setLightStatusBar(this, false);
  }

  @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (BuildVersion.isBelowMarshmallow()) {
      scheduleNavigation();
    } else {
      // Request code 257 must match the check in onRequestPermissionsResult, or the results are
      // never forwarded to the helper.
      permissionHelper = new PermissionHelper(this, 257);
      permissionHelper.setCallback(this);
      permissionHelper.requestPermissions(REQUIRED_PERMISSIONS);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 257) {
      permissionHelper.onRequestPermissionsResult(grantResults);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
  }

  @Override protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override protected void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override public void showMessage(int code, String message) {
  }

  @Override public void goToOnboarding() {
    com.alibaba.android.arouter.launcher.ARouter.getInstance()
        .build("/welcome/onboarding")
        .navigation();
  }

  @Override public void goToMain() {
    com.alibaba.android.arouter.launcher.ARouter.getInstance()
        .build("/root/main")
        .navigation();
  }

  // Implementation of PermissionCallback

  @Override public void onPermissionGranted(int requestCode) {
    scheduleNavigation();
  }

  @Override public void onPermissionDenied(int requestCode) {
    scheduleNavigation();
  }

  private void scheduleNavigation() {
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        // If the screen was paused during the wait, nothing opens, but the activity still
        // finishes.
        if (resumed) {
          presenter.navigate();
        }
        finish();
      }
    }, 3000);
  }
}
