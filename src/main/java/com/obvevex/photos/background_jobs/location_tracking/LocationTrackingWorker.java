/*
 * WorkManager worker that runs one location-tracking pass through LocationTracker.trackLocation
 * with the application context, logging before and after. It returns success whenever that call
 * returns normally, so WorkManager does not retry the pass.
 */
package com.obvevex.photos.background_jobs.location_tracking;

import android.content.Context;
import android.util.Log;

import app.photos.location.LocationTracker;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LocationTrackingWorker extends Worker {

    public LocationTrackingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("LocationTrackingWorker", "Adding...");
        LocationTracker.trackLocation(getApplicationContext());
        Log.d("LocationTrackingWorker", "Done");
        return Result.success();
    }

}
