/*
 * Checks, under Robolectric, that the shared TabRepository keeps an area only when
 * AreaBean.isValid accepts it, and that an AreaBean carries all five fields through a Parcel. The
 * first test needs the singleton to start empty. It then saves an invalid bean to show it is
 * ignored, then a valid one, then another invalid one to show it does not replace the saved area.
 */
package cc.dradebex.shelltree.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cc.dradebex.shelltree.area.AreaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabRepositoryTest {

    /** Only a valid area (index, name or a coordinate set) is saved; the saved one reads back whole. */
    @Test
    public void savesOnlyValidAreas() {
        TabRepository repository = TabRepository.getInstance();
        assertNull(repository.getCurrentArea());
        AreaBean area = new AreaBean();
        assertFalse(area.isValid());
        repository.saveArea(area);
        assertNull(repository.getCurrentArea());

        // Each coordinate alone, then the index alone, makes the bean valid. The other fields are
        // reset to 0 or null in between, so only one field is set at a time.
        area.longitude = 104.07;
        assertTrue(area.isValid());
        area.longitude = 0;
        area.latitude = 30.57;
        assertTrue(area.isValid());
        area.latitude = 0;
        area.index = "C";
        assertTrue(area.isValid());
        area.index = null;
        area.name = "成都";
        area.id = "510100";
        area.latitude = 30.57;
        // Name, id and a latitude of 30.57 are set here; the latitude alone would already make the
        // bean valid.
        repository.saveArea(area);
        AreaBean saved = repository.getCurrentArea();
        assertEquals("成都", saved.name);
        assertEquals("510100", saved.id);
        assertEquals(30.57, saved.latitude, 0);

        // An empty bean is invalid, so the area saved before must still be the current one.
        repository.saveArea(new AreaBean());
        assertEquals("成都", repository.getCurrentArea().name);
    }

    /** The picked area comes back to Home as a parcel: every field survives. */
    @Test
    public void areaSurvivesParcel() {
        AreaBean area = new AreaBean();
        area.index = "S";
        area.name = "上海";
        area.id = "310100";
        area.latitude = 31.23;
        area.longitude = 121.47;
        Parcel parcel = Parcel.obtain();
        area.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from where writeToParcel began writing.
        parcel.setDataPosition(0);
        AreaBean copy = AreaBean.CREATOR.createFromParcel(parcel);
        assertEquals("S", copy.index);
        assertEquals("上海", copy.name);
        assertEquals("310100", copy.id);
        assertEquals(31.23, copy.latitude, 0);
        assertEquals(121.47, copy.longitude, 0);
    }
}
