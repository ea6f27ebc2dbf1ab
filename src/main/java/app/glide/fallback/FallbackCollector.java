/*
 * Runs as a loop that batches pending fallback requests and fires them together once no new
 * request has arrived for batchDelay milliseconds. Each pass locks the shared pending list and
 * looks at its last element. If that element is old enough, a copy of the list goes to
 * FallbackLoader.loadItems with the stored size and crop settings, and then the list is emptied.
 * While requests are still too recent, the loop polls every 100 ms. When the list is empty or has
 * just been flushed, it blocks on the signal lock until woken.
 */
package app.glide.fallback;

import android.app.Activity;
import android.util.Log;

import app.util.CalendarUtils;
import app.util.SignalLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FallbackCollector implements Runnable {

    public SignalLock signal;
    public final ArrayList<FallbackRequest> pending;
    public final Integer batchDelay;
    public final WeakReference<Activity> activityRef;
    public boolean fullSize;
    public Integer width;
    public Integer height;
    public boolean centerCrop;
    public boolean stopped;

    public FallbackCollector(
            SignalLock signal,
            WeakReference<Activity> activityRef,
            ArrayList<FallbackRequest> pending,
            Integer batchDelay,
            boolean fullSize, boolean centerCrop,
            Integer width, Integer height) {
        this.signal = signal;
        this.pending = pending;
        this.batchDelay = batchDelay;
        this.activityRef = activityRef;
        this.fullSize = fullSize;
        this.width = width;
        this.height = height;
        this.centerCrop = centerCrop;
        this.stopped = false;
    }

    @Override
    public void run() {
        while (!stopped) {
            boolean waitOrRetry = false;

            Log.d("CollectorHandler", "Checking...");
            synchronized (pending) {
                int size = pending.size();
                if (size > 0) {
                    // The last element is treated as the newest, so the delay counts from the
                    // latest addition. With batchDelay 300, an age of 200 ms waits and an age of
                    // 350 ms fires.
                    FallbackRequest request = pending.get(pending.size() - 1);

                    long ms = CalendarUtils.now().getTimeInMillis();
                    long diff = CalendarUtils.absDifference(request.timestamp, ms);
                    Log.d("CollectorHandler", String.format("Diff in milli seconds until last added item: %s. Size: %s", diff, size));
                    if (diff > batchDelay) {
                        Log.d("CollectorHandler", "Ok, it's time to fire the request...");

                        // A clone is passed because the list is cleared right after, so the loader
                        // keeps its own items.
                        FallbackLoader.loadItems(activityRef, (ArrayList)pending.clone(), fullSize, centerCrop, width, height);
                        pending.clear();
                    } else {
                        waitOrRetry = true;
                    }
                }
            }

            if (waitOrRetry) {
                try {
                    Log.d("CollectorHandler", "Trying again...");

                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep ends the loop instead of retrying.
                    stopped = true;
                }
            } else {
                Log.d("CollectorHandler", "Waiting...");

                signal.awaitSignal();
            }

        }


        Log.d("CollectorHandler", "Stopped");
    }
}
