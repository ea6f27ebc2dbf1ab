/*
 * Checks MapBoundsUtil.expandBounds on a 2° by 4° box: a negative factor must enlarge it, and a
 * positive one must shrink it around its centre.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

public class MapBoundsUtilTest {

    private final LatLngBounds bounds = new LatLngBounds(new LatLng(10, 20), new LatLng(12, 24));

    @Test
    public void negativeFactorGrowsAndPositiveFactorShrinksTheBounds() {
        LatLngBounds grown = MapBoundsUtil.expandBounds(bounds, -0.5);
        assertTrue(grown.contains(bounds.southwest));
        assertTrue(grown.contains(bounds.northeast));
        // This point lies 0.4° south and west of the southwest corner, so the grown box must reach
        // at least that far.
        assertTrue(grown.contains(new LatLng(9.6, 19.6)));

        LatLngBounds shrunk = MapBoundsUtil.expandBounds(bounds, 0.5);
        assertFalse(shrunk.contains(bounds.southwest));
        assertFalse(shrunk.contains(bounds.northeast));
        assertTrue(shrunk.contains(new LatLng(11, 22)));
    }
}
