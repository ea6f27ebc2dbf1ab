/*
 * Checks that ItemClusterAlgorithm groups map items according to zoom. Three geotagged items are
 * added once, and the sorted cluster sizes are compared at three zoom levels.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ItemClusterAlgorithmTest {

    static MediaItem item(String name, double lat, double lng) {
        return new MediaItem(name, name, "", (byte) 1, false, "Trip", null, 1L, new LatLng(lat, lng), null, null, null);
    }

    /**
     * Sorting the sizes in natural order makes the comparison independent of the order in which
     * getClusters returns its clusters.
     */
    static List<Integer> sizes(ItemClusterAlgorithm<MediaItem> algorithm, float zoom) {
        List<Integer> sizes = new ArrayList<>();
        for (Cluster<MediaItem> cluster : algorithm.getClusters(zoom)) {
            sizes.add(cluster.getSize());
        }
        sizes.sort(null);
        return sizes;
    }

    @Test
    public void itemsCloserThanAHundredPixelsAtTheZoomClusterTogether() {
        ItemClusterAlgorithm<MediaItem> algorithm = new ItemClusterAlgorithm<>();
        algorithm.addItems(List.of(item("paris", 48.8566, 2.3522), item("louvre", 48.8606, 2.3376), item("rome", 41.9028, 12.4964)));

        // Paris and the Louvre lie about 0.004° latitude and 0.015° longitude apart, and Rome
        // about 7° and 10° away. The expected sizes are one group at zoom 1, only the near pair at
        // zoom 6, and no grouping at zoom 15.
        assertEquals(List.of(3), sizes(algorithm, 1));
        assertEquals(List.of(1, 2), sizes(algorithm, 6));
        assertEquals(List.of(1, 1, 1), sizes(algorithm, 15));
    }
}
