/*
 * Shared helpers for Robolectric tests. startServer must run before the app makes requests, and
 * the caller stops the server it returns. until and nextStarted read what the app posts or records
 * while the test runs.
 */
package cc.dradebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.dradebex.network.NetworkConfig;
import cc.dradebex.stubserver.ApiServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The API server stand-in on a free port with the app pointed at it, and waiting for the app's
 * network callbacks, which OkHttp's threads post to the paused main looper.
 */
public final class TestSupport {

    public static ApiServer startServer() throws Exception {
        // Port 0 lets the system pick a free port; responses come from the stubs/server-data
        // folder, relative to the working directory.
        ApiServer server = ApiServer.start(0, new File("stubs/server-data"));
        // Static, so every start repoints the app at the newest server.
        NetworkConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Gives background threads time to post their callbacks before the next idle.
            Thread.sleep(20);
        }
    }

    /** The activity the app started next (permission requests have no component). */
    public static Intent nextStarted() {
        Intent next;
        do {
            // Each call consumes one recorded start; the result is null once none are left.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private TestSupport() {
    }
}
