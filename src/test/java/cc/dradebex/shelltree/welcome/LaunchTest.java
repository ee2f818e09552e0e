/*
 * Checks app start-up in two ways. First, that the Application sets up AppContext, NetworkConfig
 * and Tangram, that the splash opens onboarding on the first launch and MainActivity after that,
 * and that the app's crash handler passes exceptions on. Second, launch resolves the launcher
 * activity from the manifest, denies its storage request and advances the main looper by the
 * splash delay. The two launches differ only in what the first one changed.
 */
package cc.dradebex.shelltree.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cc.dradebex.TestSupport;
import cc.dradebex.common.AppContext;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.main.MainActivity;

import com.tmall.wireless.tangram.TangramBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensOnboardingOnFirstRunAndMainAfterThat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.get());
        // The base URL is taken from the http_host resource.
        assertEquals(app.getString(R.string.http_host), NetworkConfig.baseUrl);
        assertTrue(TangramBuilder.isInitialized());

        // The two launches run in order within one test, and the first changes what the second
        // sees.
        assertEquals(OnboardingActivity.class.getName(), launch(app));
        assertEquals(MainActivity.class.getName(), launch(app));
    }

    /** A crash in any thread goes on to the handler the phone had before the app started. */
    @Test
    public void uncaughtExceptionReachesThePhonesHandler() throws Exception {
        final List<Throwable> reported = new ArrayList<>();
        // Installed before onCreate, so the app takes this handler as the one it forwards to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        RuntimeEnvironment.getApplication().onCreate();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crash.start();
        crash.join();
        // The test's handler received the thread's exception, so the app's handler passed it on.
        assertEquals("crash", reported.get(0).getMessage());
    }

    /** Starts the manifest's launcher activity (the splash), denies storage (it goes on anyway), waits its 3 s; returns the screen it opened. */
    private String launch(Application app) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity in the manifest; the assertSame below requires it to be
        // SplashActivity.
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        assertSame(SplashActivity.class, splash.getClass());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Both storage permissions are denied, and the splash must still go on.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // At 2.9 s nothing has started yet. At 3.0 s the next screen has started and the splash is
        // finishing, which pins the delay at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(TestSupport.nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return TestSupport.nextStarted().getComponent().getClassName();
    }
}
