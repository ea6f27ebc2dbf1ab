/*
 * Reacts to a newly taken photo that has no GPS data, in one of two ways that NewItemsHelper
 * chooses between. One way posts a silent, low-priority notification whose tap opens the system
 * location settings. The other way runs LocationFixer on a named background thread, after a delay,
 * but only when the auto-fix preference is on.
 */
package app.media.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.main.MainActivity;
import app.location.LocationFixer;
import app.prefs.PreferenceUtils;

public class MissingLocationHandler {


    /**
     * The notification id is fixed at 0, so each new post replaces the one still showing instead
     * of stacking a second entry.
     */
    public static void showMissingLocationNotification(Context c) {
        Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, locationSettingsIntent, 0);

        // Create the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, c.getString(R.string.notification_channel_missing_location_id));
        builder.setSmallIcon(R.mipmap.ic_notif_missing_location);
        builder.setContentTitle(c.getString(R.string.notification_channel_missing_location_title));
        builder.setContentText(c.getString(R.string.notification_channel_missing_location_disabled_location_services_text));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // PRIORITY_MIN only takes effect before Android 8; from then on the channel's importance
        // decides how prominent the notification is.
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        builder.setVibrate(null);
        // Re-posting under the same id makes no new sound or vibration, and a tap opens the
        // settings and dismisses the entry.
        builder.setOnlyAlertOnce(true);

        // Show the notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.notify(0, builder.build());
    }

    public static void handleUntaggedItem(final Context context, final MediaItem item, final Uri itemUri, final String itemPath) {
        Log.d("LEVLOG", "handleUntaggedItem");

        // The preference must hold a non-null Boolean, because the if below unboxes it.
        Boolean autoFixMissingPosition = (Boolean) PreferenceUtils.getPreference(context, "pref_auto_fix_missing_position");
        if (autoFixMissingPosition) {
            Log.d("LEVLOG", "Auto fix enabled");
            new Thread(() -> {
                Thread.currentThread().setName("LocationFixer");
                try {
                    // The thread waits five seconds before fixing. An interrupt only prints its
                    // trace, and the fix still runs afterwards.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }

                // Uses the running MainActivity as the context when one exists, and otherwise the
                // context the caller passed in.
                Context c = MainActivity.instance != null ? MainActivity.instance : context;

                LocationFixer.fixLocation(c, item, itemPath);
            }).start();
        } else {
            Log.d("LEVLOG", "Auto fix disabled");
        }
    }

}
