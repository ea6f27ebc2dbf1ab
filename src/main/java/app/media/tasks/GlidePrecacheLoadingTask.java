/*
 * Runs in the background over PageRegistry.allItems, loading each item's bitmap through Glide
 * synchronously with the memory cache skipped. Progress is published before each item and
 * converted on the main thread into percentage events on the EventBus. Completion posts a HideFlag
 * carrying somethingChanged. One static instance is shared, and startIfNotRunning replaces it once
 * finished because an AsyncTask can only execute once.
 */
package app.media.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.data.sort.PageRegistry;
import app.model.GlidePrecacheProgressEvent;
import app.model.HideFlag;
import app.util.MediaItemTarget;

import org.greenrobot.eventbus.EventBus;

public class GlidePrecacheLoadingTask extends AsyncTask<MediaItem, Integer, Integer> {
    /**
     * Reset to false at the start of each run and reported in the HideFlag posted on completion.
     */
    public Boolean somethingChanged = false;
    /**
     * The last percentage posted, used to suppress repeated events with the same value.
     */
    public Integer lastProgress = null;
    public static GlidePrecacheLoadingTask instance = null;

    /**
     * Creates the shared instance on first call and returns the same one afterwards until
     * startIfNotRunning drops a finished one.
     */
    public static GlidePrecacheLoadingTask getInstance() {
        if (instance == null) {
            instance = new GlidePrecacheLoadingTask();
        }
        return instance;
    }

    /**
     * A running task is left alone, and a finished one is replaced, since executing an AsyncTask
     * twice throws. A pending instance is executed as is.
     */
    public static void startIfNotRunning() {
        Log.d("APPLOG", "GlidePrecacheLoadingTask: startIfNotRunning");
        if (getInstance().getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else if (getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            instance = null;
        }

        // An empty params array is passed, because the items come from PageRegistry.allItems.
        getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MediaItem[0]);
    }

    @Override
    public Integer doInBackground(MediaItem... params) {
        Thread.currentThread().setName("GlidePrecacheLoadingTask");
        Log.d("APPLOG", "GlidePrecacheLoadingTask: loading...");
        try {
            this.somethingChanged = false;
            // Calculate maximum
            int maxValue = PageRegistry.allItems.size();
            // Starting at -1 makes the first published value 0, so each publish counts the items
            // already done.
            int progressValue = -1;

            for (MediaItem thumbItem : PageRegistry.allItems) {
                progressValue++;
                try {
                    publishProgress(progressValue, maxValue);

                    // Load each item synchronously so it lands in the Glide cache
                    FutureTarget<Bitmap> future = Glide.with(MyApplication.getInstance())
                            .asBitmap()
                            .load(new MediaItemTarget(thumbItem, thumbItem.getThumbUri(), thumbItem.getTitle()))
                            .skipMemoryCache(true)
                            .submit();
                    // Blocks this background thread until the bitmap loads or fails. Any failure
                    // is caught per item, so the loop continues with the next one.
                    future.get();
                    // Releases the finished request so Glide can reuse its resources.
                    Glide.with(MyApplication.getInstance()).clear(future);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The final publish reports 100 percent. It is skipped for an empty list, which would
            // otherwise divide by zero in onProgressUpdate.
            if (maxValue > 0) {
                publishProgress(maxValue, maxValue);
            }
        } catch (Exception ex) {
            MyApplication.handleException(ex);
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        Log.d("APPLOG", String.format("GlidePrecacheLoadingTask: Loading done. somethingChanged: %s", somethingChanged));
        // Runs on the main thread after doInBackground, whose result is always 0 and is ignored
        // here.
        EventBus.getDefault().post(new HideFlag(somethingChanged));
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Calculate percentage progress
        int percentComplete = (int) (progress[0].intValue() * 100f / progress[1].intValue());
        // Posts only when the whole percentage changes, so at most 101 events are posted whatever
        // the list size.
        if (lastProgress == null || lastProgress.intValue() != percentComplete) {
            lastProgress = percentComplete;
            EventBus.getDefault().post(new GlidePrecacheProgressEvent(progress[0].intValue(), progress[1].intValue(), percentComplete));
        }
    }

}
