/*
 * Drives the area picker from the home tab against the stub ApiServer. A click on the home label
 * starts AreaActivity, and openPicker builds the picker from that intent and waits for its rows.
 * Because Robolectric does not return a finished activity's result by itself, the test hands the
 * picker's result back to MainActivity. rows and contains read the screen as plain text, so each
 * expectation fits on one line.
 */
package cc.dradebex.shelltree.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cc.dradebex.TestSupport;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.main.MainActivity;
import cc.dradebex.shelltree.repo.TabRepository;
import cc.dradebex.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, stopped again in tearDown.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickFromHomeReloadsHomeAndIsSaved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView label = (TextView) main.findViewById(R.id.home_txv_area);
        final String first = label.getText().toString();

        AreaActivity picker = openPicker(main);
        assertEquals("B 北京|- 保定|C 成都|- 重庆", rows(picker));
        Toolbar bar = (Toolbar) picker.findViewById(R.id.area_bar_top);
        // The toolbar's first child leaves without a pick, so the home label must stay as it was.
        bar.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the finished picker's result on its own, so it is passed to
        // main here.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(first, label.getText().toString());

        picker = openPicker(main);
        ((RecyclerView) picker.findViewById(R.id.area_listview)).getChildAt(1)
                .findViewById(R.id.item_area_txv_name).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("保定", label.getText().toString());
        // The pick is saved in TabRepository as well as shown on the label.
        assertEquals("130600", TabRepository.getInstance().getCurrentArea().id);
        final View cards = main.findViewById(R.id.home_rcv);
        // The home list reloads for the new area, so the wait ends once the stub server's 保定 card
        // is drawn.
        TestSupport.until(() -> contains(cards, "保定热门楼盘"));
    }

    private AreaActivity openPicker(MainActivity main) throws Exception {
        main.findViewById(R.id.home_txv_area).performClick();
        AreaActivity picker = Robolectric.buildActivity(AreaActivity.class, TestSupport.nextStarted()).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.area_listview);
        // Wait for more than three bound rows, because rows reads children 0 to 3 and would fail
        // on a shorter list.
        TestSupport.until(() -> list.getChildCount() > 3);
        return picker;
    }

    /** The first four rows as "title name", "-" where the title is hidden. */
    static String rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.area_listview);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_area_txv_title);
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_area_txv_name);
            // A hidden title means the row shares its letter with the row above, as in "B 北京|-
            // 保定".
            text.append(i > 0 ? "|" : "").append(title.getVisibility() == View.VISIBLE ? title.getText() : "-")
                    .append(' ').append(name.getText());
        }
        return text.toString();
    }

    private static boolean contains(View view, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly; it stops at
        // the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
