/*
 * Each test clears two singletons by reflection, unpacks the sample guide into a fresh folder and
 * reads place details and opening hours through AttractionDao. forgetGuideOfEarlierTests is public
 * and static so other tests can clear the same state.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.GuideUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail query of a place (loadAttraction) and its opening hours, on the sample guide database. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailDaoTest {

    private AttractionDao dao;

    @Before
    public void installSampleGuide() throws Exception {
        forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        dao = new AttractionDao(context, "euskadi");
    }

    /**
     * StoragePaths keeps the databases folder of the first test and PreferencesHelper the guide DAO opened
     * there; each test has its own folder.
     */
    public static void forgetGuideOfEarlierTests() throws Exception {
        // Both classes hold their singleton in a private static field named "instance".
        for (Class<?> holder : new Class<?>[] {com.velbevik.storage.StoragePaths.class, com.velbevik.util.PreferencesHelper.class}) {
            java.lang.reflect.Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            // Null target because the field is static.
            instance.set(null, null);
        }
    }

    @Test
    public void detailOfAPlaceCarriesItsSubjectAndFavouriteFlag() {
        PointOfInterest2 poi = dao.loadAttraction(1);
        assertEquals("Guggenheim Museum Bilbao", poi.translatedName);
        assertEquals(10, poi.subjectId);
        // Not yet a favourite, so active is false until setFavorite.
        assertFalse(poi.active);
        assertTrue(dao.setFavorite(true, 1));
        assertTrue(dao.loadAttraction(1).active);
    }

    @Test
    public void descriptionIsInTheChosenLanguageElseInTheDefaultOne() {
        // After "es", POI 2's description is in Spanish; POI 1's is checked only for a name that
        // reads the same in either language.
        dao.rawQuery("es");
        assertTrue(dao.loadAttraction(2).description.contains("puente transbordador"));
        assertTrue(dao.loadAttraction(1).description.contains("Frank Gehry"));
        // Switching back to "en" changes the text of the next load.
        dao.rawQuery("en");
        assertTrue(dao.loadAttraction(2).description.contains("oldest transporter bridge"));
    }

    @Test
    public void openingHoursTextNamesTheDaysOnlyWhenNotEveryDay() {
        // POI 1 is open six days, so the days are named; POI 3's text carries only the hours.
        assertEquals("Tue, Wed, Thu, Fri, Sat, Sun 10:00 - 19:00", GuideUtils.formatOpeningHours(dao.getOperationHours(1), dao));
        assertEquals("10:00 - 14:00", GuideUtils.formatOpeningHours(dao.getOperationHours(3), dao));
    }
}
