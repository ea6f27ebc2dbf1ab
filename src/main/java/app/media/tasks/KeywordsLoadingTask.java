/*
 * Reads EXIF keywords in the background for each item in PageRegistry.allItems whose keywords are
 * still null and that passes canStoreExif. The keywords are set on the item and cached under its
 * hash code. startIfNotRunning drives one static instance. Progress reaches listeners as
 * percentage events, posted only when the whole-number value changes. onPostExecute posts a
 * ShowFlag saying whether any item received keywords.
 */
package app.media.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.cache.db.KeywordsStore;
import photos.exif.ExifReader;
import app.data.sort.PageRegistry;
import app.model.KeywordsProgressEvent;
import app.model.ShowFlag;

import org.greenrobot.eventbus.EventBus;

public class KeywordsLoadingTask extends AsyncTask<MediaItem, Integer, Integer> {
    public Boolean somethingChanged = false;
    public Integer lastProgress = null;
    /**
     * There is one shared instance, replaced after each finished run because an AsyncTask cannot
     * execute twice.
     */
    public static KeywordsLoadingTask instance = null;

    public static KeywordsLoadingTask getInstance() {
        if (instance == null) {
            instance = new KeywordsLoadingTask();
        }
        return instance;
    }

    public static void startIfNotRunning() {
        Log.d("APPLOG", "KeywordsLoadingTask: startIfNotRunning");
        if (getInstance().getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else if (getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            instance = null;
        }

        getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MediaItem[0]);
    }

    @Override
    public Integer doInBackground(MediaItem... params) {
        Thread.currentThread().setName("KeywordsLoadingTask");
        Log.d("APPLOG", "KeywordsLoadingTask: loading...");
        try {
            this.somethingChanged = false;
            // Calculate maximum
            int maxValue = PageRegistry.allItems.size();
            // Starts at -1 so the first published index after the increment is 0.
            int progressValue = -1;

            for (MediaItem thumbItem : PageRegistry.allItems) {
                progressValue ++;
                try {
                    publishProgress(progressValue,maxValue);

                    // Items that already have keywords, or that fail canStoreExif, are skipped
                    // entirely and nothing is written to the cache for them.
                    if (thumbItem.getKeywords() == null && thumbItem.canStoreExif()) {
                        String keywords = ExifReader.readKeywords(MyApplication.getInstance(), thumbItem);
                        if (keywords != null) {
                            somethingChanged = true;
                            thumbItem.setKeywords(keywords);
                        }
                        // Store keywords to cache
                        try {
                            // An empty string is cached when nothing was found, so the item still
                            // gets an entry; somethingChanged stays false in that case.
                            KeywordsStore.save(MyApplication.getInstance(),thumbItem.hashCode(), keywords != null ? keywords : "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    // A failure on one item is printed and the loop continues with the next item.
                    ex.printStackTrace();
                }
            }
            if (maxValue > 0) {
                publishProgress(maxValue,maxValue);
            }
        } catch (Exception ex) {
            // Errors outside the per-item handling, such as reading the list itself, go to the
            // application's handler instead.
            MyApplication.handleException(ex);
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        Log.d("APPLOG", String.format("KeywordsLoadingTask: Loading done. somethingChanged: %s", somethingChanged));
        EventBus.getDefault().post(new ShowFlag(somethingChanged));
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Calculate percentage progress
        int percentComplete = (int) (progress[0].intValue() * 100f / progress[1].intValue());
        // With 3 items, indices 0, 1 and 2 give 0, 33 and 66, and the closing maxValue/maxValue
        // update gives 100. Each is posted once.
        if (lastProgress == null || lastProgress.intValue() != percentComplete) {
            lastProgress = percentComplete;
            EventBus.getDefault().post(new KeywordsProgressEvent(progress[0].intValue(), progress[1].intValue(), percentComplete));
        }
    }

}
