/*
 * Receives a broadcast and passes the intent's data URI, along with the context, to
 * NewItemsHelper.onNewItem.
 */
package com.obvevex.photos.background_jobs.new_photos_trigger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.media.receiver.NewItemsHelper;

public class NewPictureEventBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LEVLOG", "onReceive");

        // Broadcasts without a data URI are only logged and never passed on.
        if (intent.getData() != null) {
            NewItemsHelper.onNewItem(context, intent.getData());
        }
    }
}
