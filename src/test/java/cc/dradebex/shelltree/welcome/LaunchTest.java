package cc.dradebex.shelltree.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cc.dradebex.common.AppContext;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.main.MainActivity;

import com.tmall.wireless.tangram.TangramBuilder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensOnboardingOnFirstRunAndMainAfterThat() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.get());
        assertEquals(app.getString(R.string.http_host), NetworkConfig.baseUrl);
        assertTrue(TangramBuilder.isInitialized());

        assertEquals(OnboardingActivity.class.getName(), launch(app));
        assertEquals(MainActivity.class.getName(), launch(app));
    }

    /** Starts the splash, denies storage (it goes on anyway), waits its 3 s; returns the screen it opened. */
    private String launch(Application app) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return nextStarted(app).getComponent().getClassName();
    }

    /** The next started activity, skipping the permission dialog's intent. */
    static Intent nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }
}
