/*
 * Reads EXIF ratings in the background for each item in PageRegistry.allItems whose rating is
 * still null and that passes canStoreExif. The rating is set on the item and cached under its hash
 * code. startIfNotRunning drives one static instance. Progress reaches listeners as
 * MenuUpdateEvent percentages, posted only when the whole-number value changes. onPostExecute
 * posts a LoadFlag saying whether any item got a rating.
 */
package app.media.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.cache.db.RatingsStore;
import photos.exif.ExifReader;
import app.data.sort.PageRegistry;
import app.model.LoadFlag;
import app.model.MenuUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class RatingLoadingTask extends AsyncTask<MediaItem, Integer, Integer> {
    public Boolean somethingChanged = false;
    public Integer lastProgress = null;
    /**
     * There is one shared instance, replaced after each finished run because an AsyncTask cannot
     * execute twice.
     */
    public static RatingLoadingTask instance = null;

    public static RatingLoadingTask getInstance() {
        if (instance == null) {
            instance = new RatingLoadingTask();
        }
        return instance;
    }

    public static void startIfNotRunning() {
        Log.d("APPLOG", "RatingLoadingTask: startIfNotRunning");
        if (getInstance().getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else if (getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            // A finished task is discarded so getInstance builds a fresh one; a pending one is
            // reused and a running one is left alone.
            instance = null;
        }

        getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MediaItem[0]);
    }

    @Override
    public Integer doInBackground(MediaItem... params) {
        Thread.currentThread().setName("RatingLoadingTask");
        Log.d("APPLOG", "RatingLoadingTask: loading...");
        try {
            this.somethingChanged = false;

            // Calculate maximum
            int maxValue = PageRegistry.allItems.size();
            // Starts at -1 so the first published index after the increment is 0.
            int progressValue = -1;

            for (MediaItem thumbItem : PageRegistry.allItems) {
                progressValue++;
                try {
                    publishProgress(progressValue, maxValue);
                    // Items already holding a rating, or failing canStoreExif, are skipped and get
                    // no cache write.
                    if (thumbItem.getRating() == null && thumbItem.canStoreExif()) {
                        Short rating = ExifReader.readRating(MyApplication.getInstance(), thumbItem);
                        if (rating != null) {
                            somethingChanged = true;
                            thumbItem.setRating(rating);
                        }
                        // Store rating to cache
                        try {
                            // When readRating returned null, -1 is cached instead. The item still
                            // gets an entry while its in-memory rating stays null and
                            // somethingChanged is not set.
                            RatingsStore.save(MyApplication.getInstance(), thumbItem
                                    .hashCode(),  Short.valueOf(rating != null ? rating.shortValue() : (short) -1) );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // A failure on one item is printed and the loop continues with the next item.
                    e.printStackTrace();
                }
            }
            if (maxValue > 0) {
                publishProgress(maxValue,maxValue);
            }
        } catch (Exception e) {
            // Errors outside the per-item handling go to the application's handler.
            MyApplication.handleException(e);
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        Log.d("APPLOG", String.format("RatingLoadingTask: Loading done. somethingChanged: %s", somethingChanged));
        // Runs on the main thread after doInBackground returns, so it sees the final value of
        // somethingChanged.
        EventBus.getDefault().post(new LoadFlag(somethingChanged));
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Calculate percentage progress
        int percentComplete = (int) (progress[0].intValue() * 100f / progress[1].intValue());
        // With 8 items, indices 0 to 7 give 0, 12, 25, 37, 50, 62, 75 and 87, and the closing
        // update gives 100. Each percentage is posted once.
        if (lastProgress == null || lastProgress.intValue() != percentComplete) {
            lastProgress = percentComplete;
            EventBus.getDefault().post(new MenuUpdateEvent(progress[0].intValue(), progress[1].intValue(), percentComplete));
        }
    }
}
