/*
 * Decides whether the background loading tasks have settled far enough for the app to exit, and
 * opens the dialog that lists those tasks. canExit chooses which tasks to check from
 * MyApplication.isLocalDataProvider. In local mode it checks the rating, geo-resolver and keyword
 * tasks. In the other mode it first requires the main activity's sync load to be finished, then
 * checks the geo-resolver and Glide precache tasks. isSyncFinished reads the load task through the
 * static MainActivity.instance, so it reports false whenever no main activity instance is set.
 */
package app.procs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.proc_supervisor.CloudBackgroundProcsDialogActivity;
import com.obvevex.photos.proc_supervisor.LocalBackgroundProcsDialogActivity;

import app.main.MainActivity;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.GlidePrecacheLoadingTask;
import app.media.tasks.KeywordsLoadingTask;
import app.media.tasks.RatingLoadingTask;

public class BackgroundProcsUtil {


    // A task counts as done when its flag is set or it is finished or not yet started.
    public static boolean canExit(Context context, boolean ratingsDone, boolean geoResolverDone,
                                  boolean keywordsDone, boolean glidePrecacheDone) {
        // In local mode the glidePrecacheDone flag is never read, and in the other mode
        // ratingsDone and keywordsDone are never read.
        if (MyApplication.isLocalDataProvider) {
            return (ratingsDone || (RatingLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED ||
                    RatingLoadingTask.getInstance().getStatus() == AsyncTask.Status.PENDING)) &&
                    (geoResolverDone || (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED ||
                            GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.PENDING)) &&
                    (keywordsDone || (KeywordsLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED ||
                            KeywordsLoadingTask.getInstance().getStatus() == AsyncTask.Status.PENDING));
        } else {
            // The && short-circuits, so a running sync returns false without querying any task
            // status. For example, with the load task RUNNING this is false even when every flag
            // passed in is true.
            return isSyncFinished() && (geoResolverDone || (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED ||
                    GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.PENDING)) &&
                    (glidePrecacheDone || (GlidePrecacheLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED ||
                            GlidePrecacheLoadingTask.getInstance().getStatus() == AsyncTask.Status.PENDING));
        }
    }


    /**
     * A null load task counts as finished, since there is nothing to wait for. A PENDING load task
     * counts as unfinished, unlike the per-task rule in canExit where PENDING counts as done.
     */
    public static boolean isSyncFinished() {
        MainActivity mainActivity = MainActivity.instance;
        if (mainActivity == null) return false;
        AsyncTask<MediaItem, Integer, Boolean> loadTask = mainActivity.loadTask;
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            return true;
        } else {
            return false;
        }
    }


    public static void showBackgroundProcsDialog(Activity activity) {
        // The dialog variant follows the same provider flag that canExit uses, so it lists the
        // task set that canExit checks.
        Intent intent = (MyApplication.isLocalDataProvider) ? new Intent(activity, LocalBackgroundProcsDialogActivity.class) : new Intent(activity, CloudBackgroundProcsDialogActivity.class);
        activity.startActivity(intent);
    }


}
