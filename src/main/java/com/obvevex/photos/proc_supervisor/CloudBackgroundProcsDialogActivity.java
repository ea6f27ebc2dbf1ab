/*
 * Shows a dialog with the state of three background jobs: the media item sync, the geo resolver
 * task and the Glide precache task. It also has buttons that clear the media item cache and the
 * geo cache. onCreate binds the views and closes the dialog if PageRegistry is not initialized.
 * Otherwise it shows the current state by calling its own event handlers directly, and only then
 * registers on the default EventBus so that later events keep the views current. onDestroy
 * unregisters. Each task has a progress handler, which shows the bar value and the task's status
 * name, and a finish handler, which fills the bar and shows "FINISHED".
 */
package com.obvevex.photos.proc_supervisor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

import app.main.MainActivity;
import app.cache.db.CountriesStore;
import app.main.media.MediaItemListCache;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.GlidePrecacheLoadingTask;
import app.data.sort.PageRegistry;
import app.model.GeoProgressEvent;
import app.model.GlidePrecacheProgressEvent;
import app.model.HideFlag;
import app.model.SelectionMatcher;
import app.model.ThumbnailFlag;
import app.model.event.DataChangedEventCopy;
import app.model.event.DataChangedEventFlags;
import app.procs.BackgroundProcsUtil;
import app.ui.ThemedDialogActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudBackgroundProcsDialogActivity extends ThemedDialogActivity {

    /**
     * These views are bound in onCreate before any handler runs, and the handlers use them without
     * null checks.
     */
    public ProgressBar mediaItemsProgressBar;
    public TextView mediaItemsStatusView;
    public Button mediaItemsClearButton;

    public ProgressBar geoProgressBar;
    public TextView geoStatusView;
    public Button geoClearButton;

    public ProgressBar glidePrecacheProgressBar;
    public TextView glidePrecacheStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_procs_cloud);

        setTitle(getString(R.string.background_procs));

        mediaItemsProgressBar = findViewById(R.id.mediaItemsProgressBar);
        mediaItemsStatusView = findViewById(R.id.mediaItemsStatusTextView);
        mediaItemsClearButton = findViewById(R.id.clearMediaItemsCacheButton);

        geoProgressBar = findViewById(R.id.geoProgressBar);
        geoStatusView = findViewById(R.id.geoStatusTextView);
        geoClearButton = findViewById(R.id.clearGeoCacheButton);

        glidePrecacheProgressBar = findViewById(R.id.glidePrecacheProgressBar);
        glidePrecacheStatusView = findViewById(R.id.glidePrecacheStatusTextView);

        // The views are already bound here, but when PageRegistry is not initialized nothing is
        // shown, no click listener is set and no EventBus subscription is made.
        if (!PageRegistry.initialized) {
            finish();
            return;
        }

        // Registration happens at the end of onCreate, so events posted before it are never
        // received. Calling the handlers here with built events shows the state as it is now. The
        // handler ignores these flags and reads the sync state itself.
        onEvent(new DataChangedEventCopy(new DataChangedEventFlags(false, false, false, false, false, false)));

        // A finished task goes to the finish handler, which fills the bar and shows "FINISHED".
        // Otherwise the progress handler runs, and its status text comes from the task's current
        // status, such as PENDING or RUNNING.
        if (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            onEvent(new ThumbnailFlag(true));
        } else {
            onEvent(new GeoProgressEvent(0, 100, 0));
        }

        if (GlidePrecacheLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            onEvent(new HideFlag(true));
        } else {
            onEvent(new GlidePrecacheProgressEvent(0, 100, 0));
        }

        // Clears the cached media item list and stops the main screen's loading if that activity
        // exists. It then drops pages and items from PageRegistry and posts a data-changed event
        // so that subscribers, this dialog included, refresh. Any exception goes to
        // MyApplication.handleException and does not close the dialog.
        mediaItemsClearButton.setOnClickListener(v -> {
            try {
                MediaItemListCache.clear();
                if (MainActivity.instance != null) {
                    MainActivity.instance.cancelLoading();
                }
                PageRegistry.clearUnusedPages();
                PageRegistry.clearItems();
                EventBus.getDefault().post(new DataChangedEventCopy(true, true, false, false, false, false));
                MyApplication.showMessage(R.string.done, "success");
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        geoClearButton.setOnClickListener(v -> {
            try {
                CountriesStore.clear(this);
                MyApplication.showMessage(R.string.done, "success");
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(DataChangedEventCopy event) {
        if (BackgroundProcsUtil.isSyncFinished()) {
            mediaItemsProgressBar.setIndeterminate(false);
            mediaItemsStatusView.setText("FINISHED");
        } else {
            mediaItemsProgressBar.setIndeterminate(true);
            mediaItemsStatusView.setText("");
        }
    }

    @Subscribe
    public void onEvent(ThumbnailFlag event) {
        Log.d("LEVLOG", "CloudBackgroundProcsDialogActivity: GeoResolverFinishedEvent");
        try {
            geoProgressBar.setProgress(100);
            geoStatusView.setText("FINISHED");
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(GeoProgressEvent event) {
        try {
            // The bar takes the event's percent, but the text is read from the task singleton. A
            // progress event that arrives after the task has ended therefore shows that percent
            // next to "FINISHED".
            geoProgressBar.setProgress(event.percent);
            geoStatusView.setText(GeoResolverLoadingTask.getInstance().getStatus().toString());
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(HideFlag event) {
        Log.d("LEVLOG", "CloudBackgroundProcsDialogActivity: GlidePrecacheFinishedEvent");
        try {
            glidePrecacheProgressBar.setProgress(100);
            glidePrecacheStatusView.setText("FINISHED");
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(GlidePrecacheProgressEvent event) {
        try {
            glidePrecacheProgressBar.setProgress(event.percent);
            glidePrecacheStatusView.setText(GlidePrecacheLoadingTask.getInstance().getStatus().toString());
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(SelectionMatcher event) {
        onEvent(new DataChangedEventCopy(new DataChangedEventFlags(false, false, false, false, false, false)));
    }
}
