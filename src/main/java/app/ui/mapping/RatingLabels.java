/*
 * Maps star ratings 0 to 5 to strings of filled and empty stars, five characters each.
 */
package app.ui.mapping;

import android.util.SparseArray;

public final class RatingLabels extends SparseArray<String> {

    public RatingLabels() {
        put(0, "☆☆☆☆☆");
        put(1, "★☆☆☆☆");
        put(2, "★★☆☆☆");
        put(3, "★★★☆☆");
        put(4, "★★★★☆");
        put(5, "★★★★★");
    }
}
