/*
 * Checks the onboarding screen reached through the ARouter path /welcome/onboarding. The pager and
 * the dot row each hold one entry per image in array_onboarding. The last page hides the dots and
 * shows the launch text, whose tap opens MainActivity and finishes onboarding.
 */
package cc.dradebex.shelltree.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cc.dradebex.TestSupport;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.main.MainActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void onePageAndDotPerImageAndLastPageLaunchesMain() {
        Application app = RuntimeEnvironment.getApplication();
        // navigation only records a started intent; building the activity from that intent is what
        // runs it.
        ARouter.getInstance().build("/welcome/onboarding").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        ViewGroup dots = onboarding.findViewById(R.id.onboarding_container_indicator);
        View launch = onboarding.findViewById(R.id.onboarding_txt_launch);
        TypedArray images = app.getResources().obtainTypedArray(R.array.array_onboarding);
        // Index of the last page, taken from the resource array of images; recycle releases the
        // TypedArray once its length is read.
        int last = images.length() - 1;
        images.recycle();

        assertEquals(last + 1, pager.getAdapter().getCount());
        assertEquals(last + 1, dots.getChildCount());
        assertEquals(View.GONE, launch.getVisibility());

        // Moving to the last page and back checks the switch between dots and launch text in both
        // directions.
        pager.setCurrentItem(last);
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.VISIBLE, launch.getVisibility());
        pager.setCurrentItem(last - 1);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, launch.getVisibility());

        pager.setCurrentItem(last);
        launch.performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }
}
