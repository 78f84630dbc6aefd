/*
 * Each test unpacks the sample "euskadi" guide database into a fresh data folder and queries it
 * through AttractionDao. The helpers read one column from every row of a result and close the
 * cursor, so every query result is consumed exactly once. The checks cover ordering by name and by
 * distance, category filtering, accent- and case-insensitive search, and marking a favourite.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.a.a.a_2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The attraction queries of the list, search and favourites jobs, against the sample guide database. */
@RunWith(RobolectricTestRunner.class)
public class AttractionDaoTest {

    /**
     * Subject id of Sights in the sample database.
     */
    private static final int SIGHTS = 10;
    /**
     * Category id whose POIs all carry the category name "Monuments".
     */
    private static final int MONUMENTS = 103;

    private AttractionDao dao;

    @Before
    public void openSampleDatabase() throws Exception {
        // StoragePaths keeps the data folder of the first test that asked for it; each test has its own
        Field paths = StoragePaths.class.getDeclaredField("instance");
        // The field is private and static, hence setAccessible and a null target.
        paths.setAccessible(true);
        paths.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // Unpacking must succeed, or every query below would run on no database.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        dao = new AttractionDao(context, "euskadi");
    }

    /**
     * An empty category list; with it the queries return POIs of several categories of the
     * subject, so it acts as no category filter.
     */
    private static final List<Integer> ALL = new ArrayList<Integer>();

    private static List<String> names(Cursor c) {
        return column(c, "ZA_ZNAME");
    }

    /**
     * Starts from before the first row, reads every row, then closes the cursor.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndex(name)));
        }
        c.close();
        return values;
    }

    @Test
    public void attractionsOfASubjectFilteredByCategoryAndSorted() {
        // by name: the featured POI first, then the others by name
        List<String> byName = names(dao.queryAttractions("", SIGHTS, "name", ALL));
        assertEquals("Guggenheim Museum Bilbao", byName.get(0));
        // The rest must already be in case-insensitive name order.
        List<String> others = new ArrayList<>(byName.subList(1, byName.size()));
        Collections.sort(others, String.CASE_INSENSITIVE_ORDER);
        assertEquals(others, byName.subList(1, byName.size()));
        assertTrue(byName.containsAll(Arrays.asList("Santa María Cathedral", "Vizcaya Bridge", "Peine del Viento")));
        // It belongs to another subject, so the subject filter excludes it.
        assertFalse(byName.contains("La Concha Beach"));
        // a category: only its POIs
        List<String> monuments = column(dao.queryAttractions("", SIGHTS, "name", Arrays.asList(MONUMENTS)), "ZCATEGORY_ZNAME");
        assertTrue(monuments.size() >= 3);
        assertEquals(Collections.nCopies(monuments.size(), "Monuments"), monuments);
        // by distance: the nearest first
        assertEquals("Santa María Cathedral", names(dao.queryAttractionsByFilter(SIGHTS, "distance", new ArrayList<Integer>(),
                new a_2(42.85, -2.67), "")).get(0));
        // A second position yields a different first POI, so the order follows the given position.
        assertEquals("Vizcaya Bridge", names(dao.queryAttractionsByFilter(SIGHTS, "distance", new ArrayList<Integer>(),
                new a_2(43.32, -3.02), "")).get(0));
    }

    @Test
    public void searchByNameIgnoresAccentsAndCase() {
        // "maria" finds "María" through the list query.
        assertEquals(Arrays.asList("Santa María Cathedral"),
                names(dao.queryAttractions("maria", SIGHTS, "name", ALL)));
        assertEquals(Arrays.asList("Santa María Cathedral"), names(dao.searchAttractions("MARÍA", null)));
        // No match yields an empty cursor rather than null.
        assertEquals(0, names(dao.searchAttractions("zzz", null)).size());
    }

    @Test
    public void favouritesListTheMarkedPois() {
        // Subject 900001 lists favourites; there are none before a POI is marked.
        assertEquals(0, names(dao.queryAttractions("", 900001, "name", ALL)).size());
        assertTrue(dao.setFavorite(true, 5));
        // Only the POI marked above, id 5, is listed.
        assertEquals(Arrays.asList("La Concha Beach"), names(dao.queryAttractions("", 900001, "name", ALL)));
    }
}
