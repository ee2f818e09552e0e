// Stands in for the phone: starts the app under Robolectric from its manifest, as Android would, against the API server stand-in.
package cc.dradebex.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dradebex.location.LocationService;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.ShellTreeApplication;
import cc.dradebex.shelltree.main.MainActivity;
import cc.dradebex.shelltree.welcome.OnboardingActivity;
import cc.dradebex.shelltree.welcome.SplashActivity;
import cc.dradebex.stubserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone's part: lets the app's timers and navigations run, starts each activity and service the
 * app starts, answers permission requests with a grant, acts as the user on onboarding (swipes to the
 * last page, taps the launch button), gives LocationManager the fix of the
 * setting phone.location ("lat,lng"), prints each screen with its visible texts and writes the main
 * screen to target/main-screen.png. Run with: mvn -B test -Dtest=PhoneRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShellTreeApplication.class, qualifiers = "w360dp-h720dp-xhdpi")
public class PhoneRun {
    private ShadowActivity.PermissionsRequest answered;
    private ServiceController<LocationService> locating;

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0), new File(System.getProperty("dataDir", "stubs/server-data")));
        NetworkConfig.baseUrl = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        for (int step = 0; step < 60 && !(activity instanceof MainActivity); step++) {
            if (activity instanceof OnboardingActivity) {
                swipeOrTap(activity);
            }
            activity = run(app, activity);
        }
        for (int step = 0; step < 20; step++) {
            run(app, activity);
        }
        print(activity);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fade moves on between draws: the second draw shows the images.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== main screen written to target/main-screen.png");
        server.stop();
    }

    /** Half a second of the phone's time; returns the activity on top afterwards. */
    private Activity run(Application app, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Every request is granted with no dialog, and the zeros passed on are
            // PERMISSION_GRANTED; a phone asks the user, who may deny.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        if (locating != null && shadowOf(locating.get()).isStoppedBySelf()) {
            locating.destroy();
            locating = null;
        }
        // Only LocationService is run: any other started service is taken off the queue and never
        // created, unlike on a phone.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && service.getComponent().getClassName().equals(LocationService.class.getName())) {
            locating = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
            // The fix comes from this property instead of a receiver; a value without a comma
            // makes at[1] fail.
            String[] at = System.getProperty("phone.location", "31.23,121.47").split(",");
            // Robolectric's network provider is off, so the service listens to the GPS.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(at[0]));
            location.setLongitude(Double.parseDouble(at[1]));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents with no explicit component are dropped, where Android would resolve them to an
        // activity.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            return activity;
        }
        // The new activity is set up while the old one stays resumed; a phone would pause and stop
        // the old one.
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(started);
        return started;
    }

    /** The user on onboarding: taps the launch button once it shows, else swipes to the next page. */
    private void swipeOrTap(Activity activity) {
        View launch = activity.findViewById(R.id.onboarding_txt_launch);
        if (launch.isShown()) {
            int[] at = new int[2];
            launch.getLocationInWindow(at);
            System.out.println("== user taps the launch button");
            touch(activity, at[0] + launch.getWidth() / 2, at[1] + launch.getHeight() / 2, 0);
        } else {
            View screen = activity.getWindow().getDecorView();
            System.out.println("== user swipes left");
            touch(activity, screen.getWidth() * 4 / 5, screen.getHeight() / 2, -screen.getWidth() * 3 / 5);
            print(activity);
        }
    }

    /** A finger put down at (x, y), moved dx across and lifted. */
    private void touch(Activity activity, int x, int y, int dx) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
