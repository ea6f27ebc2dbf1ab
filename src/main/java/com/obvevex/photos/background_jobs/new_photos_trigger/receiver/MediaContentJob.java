/*
 * JobService started by changes under watched content URIs. It passes each changed media URI to
 * NewItemsHelper.onNewItem, skipping URIs that end in "external" or "internal". It then schedules
 * itself again through MyApplication.scheduleMediaJob, because a content-trigger job fires only
 * once per schedule.
 */
package com.obvevex.photos.background_jobs.new_photos_trigger.receiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.util.Log;

import com.obvevex.photos.MyApplication;

import app.media.receiver.NewItemsHelper;

public class MediaContentJob extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("LEVLOG", "onStartJob");

        // Android returns null here when the job was not started by content changes or when too
        // many URIs changed; in that case only the rescheduling below runs.
        Uri[] uris = params.getTriggeredContentUris();
        if (uris != null) {
            for (Uri uri: uris) {
                Log.d("LEVLOG", uri.toString());

                String uriString = uri.toString();
                // URIs ending in "external" or "internal" name a whole media collection rather
                // than one item, so there is no single new item to hand on.
                if (uriString.endsWith("external") || uriString.endsWith("internal")) {
                    continue;
                }

                NewItemsHelper.onNewItem(this, uri);

            }
        }
        // Rescheduling is wrapped so that a failure to schedule is only printed and does not throw
        // out of onStartJob.
        try {
            MyApplication.scheduleMediaJob(MyApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false tells the system that all work finished on this thread, so jobFinished
        // does not need to be called.
        return false;// the work is done
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;//don't reschedule the job
    }
}
