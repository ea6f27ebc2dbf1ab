/*
 * Robolectric tests for the three cache stores, which keep one value per integer id. Saving again
 * under an id replaces that id's value. Clearing one store leaves the other stores as they were.
 * RatingLabels turns a stored rating into a row of stars.
 */
package app.cache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.SparseArray;

import app.ui.mapping.RatingLabels;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoresTest {

    private Context context;

    @Before
    public void openFreshDatabase() {
        // The database is kept in a static field, so it is cleared here; otherwise a test would
        // start with rows saved by an earlier test.
        CacheDatabase.database = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ratingsAreSavedReplacedAndCleared() {
        RatingsStore.save(context, 11, (short) 3);
        RatingsStore.save(context, 12, (short) 5);
        // Id 11 is saved a second time, so the store ends with two entries and 11 holds the newer
        // value, 1.
        RatingsStore.save(context, 11, (short) 1);

        SparseArray<Short> ratings = RatingsStore.loadAll(context);
        assertEquals(2, ratings.size());
        assertEquals(Short.valueOf((short) 1), ratings.get(11));
        assertEquals(Short.valueOf((short) 5), ratings.get(12));
        // A rating of 1 gives one filled star and four empty ones, and a rating of 5 gives five
        // filled stars.
        assertEquals("★☆☆☆☆", new RatingLabels().get(ratings.get(11)));
        assertEquals("★★★★★", new RatingLabels().get(ratings.get(12)));

        RatingsStore.clear(context);
        assertEquals(0, RatingsStore.loadAll(context).size());
    }

    @Test
    public void keywordsAndCountriesKeepToTheirOwnTables() {
        KeywordsStore.save(context, 7, "sea,beach");
        // The second save for id 7 replaces "sea,beach" with "mountain", so the keywords store
        // ends with one entry.
        KeywordsStore.save(context, 7, "mountain");
        CountriesStore.save(context, 7, "Norway");
        CountriesStore.save(context, 8, "Spain");

        SparseArray<String> keywords = KeywordsStore.loadAll(context);
        assertEquals(1, keywords.size());
        assertEquals("mountain", keywords.get(7));
        SparseArray<String> countries = CountriesStore.loadAll(context);
        assertEquals(2, countries.size());
        assertEquals("Norway", countries.get(7));

        KeywordsStore.clear(context);
        assertEquals(0, KeywordsStore.loadAll(context).size());
        // Clearing the keywords store leaves Spain under id 8 in the countries store.
        assertEquals("Spain", CountriesStore.loadAll(context).get(8));
        CountriesStore.clear(context);
        assertNull(CountriesStore.loadAll(context).get(8));
    }
}
