/*
 * Shows a dialog with the progress of three background tasks: ratings, geo resolver and keywords.
 * Each task has a button that clears its store. onCreate binds the views and closes the dialog if
 * PageRegistry is not initialized. Otherwise it shows the current state by calling the handlers
 * directly, then registers on the EventBus so later events update each row; onDestroy unregisters.
 * Each task pairs a progress handler, which sets the bar to the event's percent and the text to
 * the task's status name, with a finish handler, which fills the bar and shows "FINISHED". Ratings
 * uses LoadFlag and MenuUpdateEvent, geo uses ThumbnailFlag and GeoProgressEvent, and keywords
 * uses ShowFlag and KeywordsProgressEvent.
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

import app.cache.db.CountriesStore;
import app.cache.db.KeywordsStore;
import app.cache.db.RatingsStore;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.KeywordsLoadingTask;
import app.media.tasks.RatingLoadingTask;
import app.data.sort.PageRegistry;
import app.model.GeoProgressEvent;
import app.model.KeywordsProgressEvent;
import app.model.LoadFlag;
import app.model.MenuUpdateEvent;
import app.model.ShowFlag;
import app.model.ThumbnailFlag;
import app.ui.ThemedDialogActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalBackgroundProcsDialogActivity extends ThemedDialogActivity {

    /**
     * These views are bound in onCreate before any handler runs, and the handlers use them without
     * null checks.
     */
    public ProgressBar ratingsProgressBar;
    public TextView ratingsStatusView;
    public Button clearRatingsCacheButton;

    public ProgressBar geoProgressBar;
    public TextView geoStatusView;
    public Button clearGeoCacheButton;

    public ProgressBar keywordsProgressBar;
    public TextView keywordsStatusView;
    public Button clearKeywordsCacheButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_procs_local);

        setTitle(getString(R.string.background_procs));

        ratingsProgressBar = findViewById(R.id.ratingsProgressBar);
        ratingsStatusView = findViewById(R.id.ratingsStatusTextView);
        clearRatingsCacheButton = findViewById(R.id.clearRatingsCacheButton);

        geoProgressBar = findViewById(R.id.geoProgressBar);
        geoStatusView = findViewById(R.id.geoStatusTextView);
        clearGeoCacheButton = findViewById(R.id.clearGeoCacheButton);

        keywordsProgressBar = findViewById(R.id.keywordsProgressBar);
        keywordsStatusView = findViewById(R.id.keywordsStatusTextView);
        clearKeywordsCacheButton = findViewById(R.id.clearKeywordsCacheButton);

        // The views are already bound here, but when PageRegistry is not initialized nothing is
        // shown, no click listener is set and no EventBus subscription is made.
        if (!PageRegistry.initialized) {
            finish();
            return;
        }

        // Each task is checked on its own, before registration, because events posted earlier are
        // never received. A finished task goes to its finish handler. Otherwise the progress
        // handler runs, and its text shows the task's current status, such as PENDING or RUNNING.
        if (RatingLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            onEvent(new LoadFlag(true));
        } else {
            onEvent(new MenuUpdateEvent(0, 100, 0));
        }

        if (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            onEvent(new ThumbnailFlag(true));
        } else {
            onEvent(new GeoProgressEvent(0, 100, 0));
        }

        if (KeywordsLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
            onEvent(new ShowFlag(true));
        } else {
            onEvent(new KeywordsProgressEvent(0, 100, 0));
        }

        // Each clear button wipes only its own store, using the activity as the context, and
        // reports success through MyApplication.showMessage. Failures go to handleException, so
        // the dialog stays open. The listener does not touch the views, so the task's row keeps
        // its value until the next event arrives.
        clearRatingsCacheButton.setOnClickListener(v -> {
            try {
                RatingsStore.clear(this);
                MyApplication.showMessage(R.string.done, "success");
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        clearGeoCacheButton.setOnClickListener(v -> {
            try {
                CountriesStore.clear(this);
                MyApplication.showMessage(R.string.done, "success");
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        clearKeywordsCacheButton.setOnClickListener(v -> {
            try {
                KeywordsStore.clear(this);
                MyApplication.showMessage(R.string.done, "success");
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        // Registered last, so during setup the direct handler calls above are the only updates.
        // Events posted before this line never reach the dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no later event reaches the views of this
        // dialog.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ThumbnailFlag event) {
        Log.d("LEVLOG", "LocalBackgroundProcsDialogActivity: GeoResolverFinishedEvent");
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
    public void onEvent(ShowFlag event) {
        Log.d("LEVLOG", "LocalBackgroundProcsDialogActivity: KeywordsFinishedEvent");
        try {
            keywordsProgressBar.setProgress(100);
            keywordsStatusView.setText("FINISHED");
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(KeywordsProgressEvent event) {
        try {
            keywordsProgressBar.setProgress(event.percent);
            keywordsStatusView.setText(KeywordsLoadingTask.getInstance().getStatus().toString());
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(LoadFlag event) {
        Log.d("LEVLOG", "LocalBackgroundProcsDialogActivity: RatingsFinishedEvent");
        try {
            ratingsProgressBar.setProgress(100);
            ratingsStatusView.setText("FINISHED");
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @Subscribe
    public void onEvent(MenuUpdateEvent event) {
        try {
            ratingsProgressBar.setProgress(event.percent);
            ratingsStatusView.setText(RatingLoadingTask.getInstance().getStatus().toString());
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }
}
