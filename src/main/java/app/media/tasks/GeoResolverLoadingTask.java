/*
 * Fills in missing country names in the background for each non-null item in PageRegistry.allItems
 * that has a position, and caches each new name under the item's hash code. startIfNotRunning
 * drives one static instance. doInBackground walks the list and publishes index and total.
 * onProgressUpdate turns these into percentage events, posting one only when the percentage
 * changes. onPostExecute then posts a ThumbnailFlag saying whether any item changed.
 */
package app.media.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.cache.db.CountriesStore;
import photos.geo.DecodedLocation;
import photos.geo.GeoDecoder;
import app.data.sort.PageRegistry;
import app.model.GeoProgressEvent;
import app.model.ThumbnailFlag;

import org.greenrobot.eventbus.EventBus;

public class GeoResolverLoadingTask extends AsyncTask<MediaItem, Integer, Integer> {
    /**
     * Written on the worker thread and read by onPostExecute once the run ends; doInBackground
     * resets it to false at the start of each run.
     */
    public Boolean somethingChanged = false;
    /**
     * Holds the last percentage posted for this instance; null until the first update, so the
     * first update always posts.
     */
    public Integer lastProgress = null;
    public static GeoResolverLoadingTask instance = null;

    public static GeoResolverLoadingTask getInstance() {
        if (instance == null) {
            instance = new GeoResolverLoadingTask();
        }
        return instance;
    }

    public static void startIfNotRunning() {
        Log.d("APPLOG", "GeoResolverLoadingTask: startIfNotRunning");
        if (getInstance().getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else if (getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            instance = null;
        }

        try {
            getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MediaItem[0]);
        } catch (final Exception ex) {
            MyApplication.handleException(ex);
        }

    }

    @Override
    public Integer doInBackground(MediaItem... params) {
        Thread.currentThread().setName("GeoResolverLoadingTask");
        Log.d("APPLOG", "GeoResolverLoadingTask: loading...");
        try {
            this.somethingChanged = false;
            // Calculate maximum
            int maxValue = PageRegistry.allItems.size();
            // Starts at -1 so the increment at the top of the loop makes the first published index
            // 0. Null items still advance it, so indices stay aligned with maxValue.
            int progressValue = -1;

            for (MediaItem thumbItem : PageRegistry.allItems) {
                progressValue++;
                if (thumbItem == null) {
                    continue;
                }

                String countryName = thumbItem.getCountryName();

                try {
                    publishProgress(progressValue, maxValue);

                    // Only items with no name yet but with a position are decoded; every other
                    // item keeps countryName as its current value.
                    if ((countryName == null || countryName.isEmpty()) && thumbItem.getPosition() != null) {
                        DecodedLocation location = GeoDecoder.decodeAndLog(thumbItem.getPosition());
                        if (location != null)
                            countryName = location.country;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs even if decoding threw. It writes only when decoding produced a
                    // non-empty name that differs from the stored one, so an item that already had
                    // a name is never re-saved.
                    if (countryName != null && !countryName.isEmpty()) {
                        String oldCountryName = thumbItem.getCountryName();
                        if (oldCountryName == null || !oldCountryName.equals(countryName)) {
                            somethingChanged = true;
                            thumbItem.setCountryName(countryName);
                            try {
                                CountriesStore.save(MyApplication.getInstance(), thumbItem.hashCode(), countryName);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The closing update reports 100%; it is skipped for an empty list, where nothing was
            // processed.
            if (maxValue > 0) {
                publishProgress(maxValue, maxValue);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        Log.d("APPLOG", String.format("GeoResolverLoadingTask: Loading done. somethingChanged: %s", somethingChanged));
        EventBus.getDefault().post(new ThumbnailFlag(somethingChanged));
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Calculate percentage progress
        int percentComplete = (int) (progress[0].intValue() * 100f / progress[1].intValue());
        // The percentage is truncated: index 3 of 7 gives 300/7 = 42.85, posted as 42. With 1000
        // items, indices 0 to 9 all give 0%, so only one event goes out for them.
        if (lastProgress == null || lastProgress.intValue() != percentComplete) {
            lastProgress = percentComplete;
            EventBus.getDefault().post(new GeoProgressEvent(progress[0].intValue(), progress[1].intValue(), percentComplete));
        }
    }

}
