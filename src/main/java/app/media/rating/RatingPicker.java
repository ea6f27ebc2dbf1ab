/*
 * Picks a representative item by rating: it scans star values from 5 down to 0 and returns the
 * first item, in list order, whose rating equals that value. If nothing matches it falls back to
 * the first item, and it returns null for an empty list.
 */
package app.media.rating;

import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class RatingPicker {

    public static MediaItem pickTopRated(CopyOnWriteArrayList<MediaItem> queryItems)
    {
        MediaItem topRated;

        // Null ratings and values outside 0 to 5 never match. For ratings [3, null, 5, 5] the
        // third item is chosen.
        for (int star=5; star>=0; star--) {

            topRated = null;

            for (MediaItem mediaItem : queryItems) {

                Short rating = mediaItem.getRating();

                if (rating != null && rating.shortValue() == star) {
                    topRated = mediaItem;
                    break;
                }

            }

            if (topRated != null) {
                return topRated;
            }
        }

        if (queryItems.size() > 0) {
            // No rated item: choose the first one
            return queryItems.get(0);
        }

        return null;
    }
}
