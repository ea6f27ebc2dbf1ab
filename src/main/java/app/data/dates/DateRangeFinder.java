/*
 * Scans a snapshot of media items for the earliest and latest date taken and returns both with an
 * inclusive day count as a DateRange.
 */
package app.data.dates;

import com.obvevex.photos.data.model.MediaItem;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class DateRangeFinder {
    public static DateRange computeRange(CopyOnWriteArrayList<MediaItem> mediaItems) {
        Calendar latestDate = null;
        Calendar earliestDate = null;

        for (MediaItem mediaItem: (CopyOnWriteArrayList<MediaItem>) mediaItems.clone()) {
            Calendar date = mediaItem.getDateTaken();
            // Both bounds start from the same values and take only non-null dates afterwards, so
            // they are either both null or both set.
            if (earliestDate == null || (date != null && date.compareTo(earliestDate) < 0)) {
                earliestDate = date;
            }
            if (latestDate == null || (date != null && date.compareTo(latestDate) > 0)) {
                latestDate = date;
            }
        }

        long days = 0;

        if (latestDate != null) {
            // Integer division drops partial days and the +1 counts both ends: the same day gives
            // 1, 36 hours apart gives 2.
            days = (latestDate.getTimeInMillis() - earliestDate.getTimeInMillis()) / (1000*60*60*24) + 1;
        }

        return new DateRange(days, earliestDate, latestDate);
    }
}
