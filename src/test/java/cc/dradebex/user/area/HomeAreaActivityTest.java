/*
 * Checks the area list against the local server's data. A letter heading shows only on the first
 * item of each letter group. Tapping a name finishes the screen with result code 300 and the name
 * in the area extra.
 */
package cc.dradebex.user.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dradebex.TestSupport;
import cc.dradebex.passport.R;
import cc.dradebex.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeAreaActivityTest {

    @Test
    public void tapReturnsTheNameWithCode300() throws Exception {
        ApiServer server = TestSupport.startServer();
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeAreaActivity.class);
            HomeAreaActivity activity = Robolectric.buildActivity(HomeAreaActivity.class, start).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.area_listview);
            // Waits for at least three rows, so the checks below have items to look at.
            TestSupport.until(() -> list.getChildCount() > 2);
            // the first two share "B": only the first shows it
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_area_txv_title).getVisibility());
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_area_txv_title).getVisibility());
            TextView third = (TextView) list.getChildAt(2).findViewById(R.id.item_area_txv_title);
            assertEquals(View.VISIBLE, third.getVisibility());
            assertEquals("C", third.getText().toString());

            // Taps the name in the second item, 保定 from the B group.
            list.getChildAt(1).findViewById(R.id.item_area_txv_name).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(300, shadowOf(activity).getResultCode());
            assertEquals("保定", shadowOf(activity).getResultIntent().getStringExtra("area"));
        } finally {
            server.stop();
        }
    }
}
