/*
 * Handles failed Glide loads by retrying the item through a fallback path. With no batch delay,
 * each failure goes straight to FallbackLoader.loadItem. With a delay, failures are queued in a
 * pending list that a FallbackCollector thread drains after being woken through a SignalLock. The
 * list, lock, activity reference and size options are handed to the collector by reference, so
 * both sides share them, and stop() ends the collector and empties the queue.
 */
package app.glide.fallback;

import android.app.Activity;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.obvevex.photos.data.model.MediaItem;

import app.util.CalendarUtils;
import app.util.MediaItemTarget;
import app.util.SignalLock;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FallbackErrorListener implements RequestListener {

    public final SignalLock signal;
    public final FallbackCollector collector;
    public final Thread collectorThread;
    /**
     * Weak, so queued or running fallbacks do not keep a destroyed activity alive; the loaders
     * give up once it is cleared.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Shared with the collector and guarded by synchronizing on the list itself. It holds at most
     * 50 requests, with at most one per item key.
     */
    public final ArrayList<FallbackRequest> pending;
    public Integer batchDelay;
    public boolean fullSize;
    public boolean centerCrop;
    public Integer width;
    public Integer height;

    /**
     * Uses no size override and no center crop.
     */
    public FallbackErrorListener(Activity activity, boolean fullSize, Integer batchDelay) {
        this(activity, fullSize, null, null, false, batchDelay);
    }

    public FallbackErrorListener(Activity activity, boolean fullSize, Integer width, Integer height, boolean centerCrop, Integer batchDelay) {
        this.activityRef = new WeakReference<>(activity);
        this.fullSize = fullSize;
        this.width = width;
        this.height = height;
        this.centerCrop = centerCrop;
        this.batchDelay = batchDelay;
        this.signal = new SignalLock();
        this.pending = new ArrayList<>();
        this.collector = new FallbackCollector(
                this.signal,
                this.activityRef,
                this.pending,
                this.batchDelay,
                this.fullSize,
                this.centerCrop,
                this.width, this.height
        );
        // The thread is always created but only started when batchDelay is non-null, so in direct
        // mode it never runs.
        this.collectorThread = new Thread(this.collector);

        if (this.batchDelay != null) {
            Log.d("GlideFallbackErrorListe", "Staring collector thread...");

            // Start the collector thread immediately.
            // It's the collector's responsibility to monitor pending and await a signal to work.
            this.collectorThread.start();
        }
    }

    /**
     * The stopped flag is set before signalling so the woken collector sees it; the list is
     * cleared under its lock so queued requests are dropped.
     */
    public void stop() {
        this.collector.stopped = true;
        this.signal.signal();

        synchronized (this.pending) {
            this.pending.clear();
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

        // The model is cast to MediaItemTarget, so a request with any other model type throws
        // ClassCastException here.
        MediaItem item = ((MediaItemTarget) model).mediaItem;

        // Support using Error fallback without batch delay -> call the fallback method directly now.
        if (batchDelay == null) {
            Log.d("GlideFallbackErrorListe", "Using direct fallback...");
            FallbackLoader.loadItem(activityRef, item, target, fullSize, centerCrop, width, height);
        } else {
            Log.d("GlideFallbackErrorListe", "Adding to fallback collector list...");

            // Each request is stamped with the current time in milliseconds. The collector is only
            // signalled when the request was actually queued, so a duplicate does not wake it.
            boolean hadToAdd = this.addPending(new FallbackRequest(
                    CalendarUtils.now().getTimeInMillis(),
                    item,
                    target));

            if (hadToAdd) {
                // Signal immediately.
                // It's the collector's responsibility to monitor pending and await a signal to work.
                signal.signal();
            }
        }

        // Returning true tells Glide the failure was handled, so Glide does not pass the error on
        // to the target.
        return true;
    }



    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Nothing to do, only intercept errors
        return false;
    }

    /**
     * A request whose item key is already queued is rejected with false. Otherwise it is appended,
     * and when the list passes 50 the oldest entry at index 0 is removed, so adding a 51st request
     * evicts the first while keeping the new one.
     */
    public final boolean addPending(FallbackRequest request) {
        boolean added = false;

        synchronized (pending) {

            for (FallbackRequest pendingRequest : pending) {
                if (pendingRequest.item.getKey().equals(request.item.getKey())) {
                    // Skip! We can't add the item twice!
                    return false;
                }
            }

            pending.add(request);

            if (pending.size() > 50) {
                Log.d("GlideFallbackErrorListe",
                        String.format(
                                "Dropping first one because list exceeds the limit of %s...",
                                50
                        ));
                pending.remove(0);
            }

            added = true;
        }

        return added;
    }
}
