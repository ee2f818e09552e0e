package cc.dradebex.shelltree.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.ShellTreeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherFromManifestShowsSplash() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShellTreeApplication);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cc.dradebex.shelltree");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());
		assertTrue(splash.getWindow().getDecorView().findViewById(android.R.id.content) != null);
	}
}
