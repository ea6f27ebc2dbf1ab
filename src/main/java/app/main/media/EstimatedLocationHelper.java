/*
 * Assigns estimated positions to media items that lack one, handling one item per call and keeping
 * state between calls. An item without a position is first matched to the nearest timestamp in the
 * location history. Failing that, and when the preference is enabled, it borrows the position of
 * the last anchor item if their times are within the limit. Items still unresolved are queued, and
 * a later item that has or receives a position back-fills those within the limit before the queue
 * is cleared.
 */
package app.main.media;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;
import com.obvevex.photos.data.model.MediaItem;

import app.prefs.PreferenceUtils;
import app.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EstimatedLocationHelper {

  /**
   * Carried between calls so later items without a position can borrow the anchor's position.
   */
  public MediaItem anchorItem = null;
  /**
   * Unresolved items, newest first because each is inserted at index 0. Emptied only when an item
   * with a position arrives while the preference is enabled.
   */
  public ArrayList<MediaItem> pendingItems = new ArrayList<>();
  public LocationHistoryDataLists locationHistory;
  /**
   * Limit used by every closeness test below. A gap exactly equal to it is rejected because each
   * test uses strict less-than.
   */
  public int maxSecondsForEstimatedLocation = MyApplication.getInstance().getResources().getInteger(R.integer.max_seconds_for_estimated_location);
  public boolean estimatedLocationEnabled = (Boolean) PreferenceUtils.getPreference(MyApplication.getInstance(), "pref_map_estimated_location");

  public EstimatedLocationHelper(LocationHistoryDataLists locationHistory) {
    this.locationHistory = locationHistory;
  }

  public void estimateLocation(MediaItem mediaItem) {
    MediaItem item = mediaItem;
    LatLng latLng = item.getPosition();

    if (locationHistory!=null && latLng==null) {
      try {
        long timeMillis = item.getDateTaken().getTimeInMillis();

        int locI = Collections.binarySearch(locationHistory.timestampSortedList, timeMillis);
        if (locI < 0) {
          // On a miss, binarySearch returns -(insertionPoint)-1, so ~locI is the insertion point
          // and one less is the earlier neighbour, clamped to 0. For example, with list
          // 100,200,300 and time 260 the result is -3, the insertion point is 2, and locI becomes
          // 1.
          locI = Math.max(~locI - 1, 0);
        }

        if (locI>=0) {
          try {
            long timeMillisPrev = locationHistory.timestampSortedList.get(locI);
            // For the last entry, locI+1 is out of range; the exception is swallowed and the
            // earlier neighbour is kept. In the example, 300-260=40 beats 260-200=60, so index 2
            // wins.
            long timeMillisNext = locationHistory.timestampSortedList.get(locI + 1);
            // Take next instead if it is closer
            if (timeMillisNext-timeMillis < timeMillis-timeMillisPrev) {
              locI += 1;
            }
          } catch (Exception e) { }

          // Integer division truncates to whole seconds.
          long diffSeconds = Math.abs(timeMillis - locationHistory.timestampSortedList.get(locI))/1000;

          boolean closeEnough = diffSeconds < maxSecondsForEstimatedLocation;
          Log.d("EstimatedLocationHelper", String.format("Use estimated location from location history for %s? %s. Seconds: %s (%s hour(s))", item, closeEnough, diffSeconds, diffSeconds/3600));

          if (closeEnough) {
            // The location list is read at the same index as the timestamp list. Each entry holds
            // two space-separated numbers, with parts[1] used as latitude and parts[0] as
            // longitude.
            String[] parts = locationHistory.locationSortedList.get(locI).split(" ");
            latLng = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
            item.setEstimatedPosition(latLng);
            // Also update anchor
            anchorItem = item;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (estimatedLocationEnabled) {
      try {
        // latLng is still null here only if the history lookup was skipped, failed or was not
        // close enough.
        if (latLng == null) {
          if (item.getDateTaken()!=null && anchorItem!=null && anchorItem.getDateTaken()!=null && anchorItem.getPosition()!=null) {
            long diffSeconds = CalendarUtils.secondsBetween(item.getDateTaken().getTimeInMillis(), anchorItem.getDateTaken().getTimeInMillis());
            boolean closeEnough = diffSeconds < maxSecondsForEstimatedLocation;
            Log.d("EstimatedLocationHelper",
                String.format("Use estimated location from %s for item %s (fix current)? %s. Seconds: %s (%s hour(s))", anchorItem, item, closeEnough, diffSeconds, diffSeconds / 3600));

            if (closeEnough) {
              latLng = anchorItem.getPosition();
              item.setEstimatedPosition(latLng);
            }
          }
        } else {
          // This item has a position, so it becomes the anchor and is used to fix the pending items
          anchorItem = item;
          // Pending items are visited newest first. Each match becomes the new reference, so every
          // gap is measured from the last matched item rather than from the original.
          for (MediaItem pendingItem : pendingItems) {
            try {
              if (pendingItem.getDateTaken() != null && item.getDateTaken()!=null) {
                long diffSeconds = CalendarUtils.secondsBetween(pendingItem.getDateTaken().getTimeInMillis(), item.getDateTaken().getTimeInMillis());
                boolean closeEnough = diffSeconds < maxSecondsForEstimatedLocation;
                Log.d("EstimatedLocationHelper", String.format("Use estimated location from %s for item %s (fix other)? %s. Seconds: %s (%s hour(s))", item, pendingItem, closeEnough, diffSeconds, diffSeconds / 3600));

                if (closeEnough) {
                  pendingItem.setEstimatedPosition(item.getPosition());
                  // Take this item as the next anchor
                  item = pendingItem;
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Pending items that were not close enough are dropped here along with the fixed ones.
          pendingItems.clear();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Keep track of items that cannot be estimated yet
    if (latLng == null) {
      // Queued at the front so the list stays newest first for the back-fill loop.
      pendingItems.add(0, mediaItem);
    }
  }

}
