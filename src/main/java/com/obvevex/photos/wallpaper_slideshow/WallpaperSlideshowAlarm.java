/*
 * Runs a wallpaper slideshow driven by a repeating alarm whose broadcasts come back to this
 * receiver. The chosen media URIs are first saved as strings with storeMediaPaths, and then
 * startAlarm schedules the alarm. On each firing, onReceive advances a stored index through that
 * list and hands the next URI to Glide, which loads it for a callback that sets the wallpaper. The
 * preference store holds the shared state that all these methods read and write: the path list,
 * current index, activated flag, interval mode and next-change time.
 */
package com.obvevex.photos.wallpaper_slideshow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.prefs.PreferenceStore;
import app.slideshow.mode.SlideshowMode;
import app.slideshow.mode.SlideshowModeFactory;
import app.slideshow.WallpaperLoadCallback;
import app.slideshow.WallpaperSetThread;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class WallpaperSlideshowAlarm extends BroadcastReceiver {

    public static void stopSlideshow(Context context){
        cancelAlarm(context);
        MyApplication.showMessage(R.string.wallpaper_slideshow_cancelled,"success");
    }

    public static void applyWallpaper(Context context, WallpaperManager wallpaperManager, Drawable resource, String mediaPath, String currentIndex, String totalCount) {
        applyWallpaperAsync(context, wallpaperManager, resource, mediaPath, currentIndex, totalCount);
    }

    /**
     * Both index and total are passed on as strings for the callback, which receives the manager
     * and all three values.
     */
    public static void loadAndSetWallpaper(final Context context, Uri uri, final String mediaPath, final String currentIndex, final String totalCount) {

        MyApplication.showMessage(R.string.wallpaper_change,"info");

        final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);

        // The application context is given to Glide because the receiver's context is only valid
        // during onReceive. The memory cache is skipped so each change decodes the image afresh.
        Glide.with(context.getApplicationContext())
                .applyDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).centerCrop())
                .load(uri)
                .into(new WallpaperLoadCallback(context, myWallpaperManager, mediaPath, currentIndex, totalCount));
    }

    public static void storeMediaPaths(Context context, CopyOnWriteArrayList<MediaItem> mediaUriList) {
        Log.d("LEVLOG", "SetAlarm: " + String.format("Size: %s", String.valueOf(mediaUriList.size())));

        ArrayList<String> list = new ArrayList<>();
        for(MediaItem item: mediaUriList){
            list.add(item.getUri().toString());
        }

        // Only URI strings are stored, so the list can be read back later from preferences,
        // including inside onReceive.
        PreferenceStore.setPreference(context, "pref__background_paths_list", list);
        // Restarting at index 0 means startAlarm's message reads "1 of N" for a new selection.
        PreferenceStore.setPreference(context, "pref__background_current_index", 0);
    }

    public static void cancelAlarm(Context context) {
        Log.d("LEVLOG", "CancelAlarm");

        // This intent and request code 0 match the PendingIntent built in startAlarm, so cancel
        // removes that same alarm.
        Intent intent = new Intent(context, WallpaperSlideshowAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // Clearing the flag also makes any broadcast that still arrives cancel itself in
        // onReceive.
        PreferenceStore.setPreference(context, "pref__background_activated", false);
        PreferenceStore.setPreference(context, "pref__background_next_change", (long)0);
    }

    public static void applyWallpaperAsync(Context context, WallpaperManager myWallpaperManager, Drawable resource, String mediaPath, String currentIndex, String totalCount) {

        // set the wallpaper on a background thread
        WallpaperSetThread wallpaperSetThread = new WallpaperSetThread(myWallpaperManager, resource, currentIndex, totalCount, mediaPath);
        wallpaperSetThread.start();
    }

    /**
     * Returns false and cancels everything when no paths are stored. Otherwise it schedules the
     * alarm, marks the slideshow active and shows when the next change happens.
     */
    public static Boolean startAlarm(Context context){
        ArrayList list = (ArrayList) PreferenceStore.getPreference(context, "pref__background_paths_list");
        if(list.size()==0){
            MyApplication.showMessage(R.string.no_media_items_selected,"error");
            cancelAlarm(context);
            return false;
        }

        Intent intent = new Intent(context, WallpaperSlideshowAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // inexact repeating alarm
        Integer modeIndex = (Integer) PreferenceStore.getPreference(context, "pref__background_time");
        SlideshowMode mode = SlideshowModeFactory.forTime(modeIndex);

        Log.d("LEVLOG", "StartAlarm: " + String.format("Mode: %s", mode.getName()));
        // RTC_WAKEUP fires even while the device sleeps, and the inexact form lets the system
        // shift the trigger to batch alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, mode.getNextChangeTime(context), mode.getIntervalMillis(), sender);

        PreferenceStore.setPreference(context, "pref__background_activated", true);
        final long nextChange = mode.getNextChangeTime(context);
        PreferenceStore.setPreference(context, "pref__background_next_change", nextChange);

        Integer currentIndex = (Integer) PreferenceStore.getPreference(context, "pref__background_current_index");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextChange);
        String nextChangeText = DateFormatter.formatDateTime(context, calendar, true);
        // Index and count are shown one-based. For example, stored index 0 in a 5-item list shows
        // 1 and 5.
        MyApplication.showMessage(context.getString(R.string.wallpaper_slideshow_activated, nextChangeText, (currentIndex + 1), list.size()),"info");

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while this broadcast is handled; the
            // finally block always releases it.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"");
            wl.acquire();

            try {
                // A broadcast that arrives after deactivation cancels the alarm instead of
                // changing the wallpaper.
                if((Boolean) PreferenceStore.getPreference(context, "pref__background_activated")) {
                    Integer currentIndex = (Integer) PreferenceStore.getPreference(context, "pref__background_current_index");
                    ArrayList pathList = (ArrayList) PreferenceStore.getPreference(context, "pref__background_paths_list");

                    int nextIndex = currentIndex + 1;
                    // Wraps to the start of the list. For example, index 4 in a 5-item list gives
                    // 5, which is at least 5, so the next index becomes 0.
                    if(nextIndex >= pathList.size()){
                        nextIndex = 0;

                    }

                    // The index is saved before loading, so the slideshow still advances even if
                    // loading this image fails.
                    PreferenceStore.setPreference(context, "pref__background_current_index", nextIndex);

                    // set the time
                    Integer modeIndex = (Integer) PreferenceStore.getPreference(context, "pref__background_time");
                    SlideshowMode mode = SlideshowModeFactory.forTime(modeIndex);
                    // The next-change time is estimated as now plus the interval, since the
                    // inexact alarm has no exact next trigger to read back.
                    PreferenceStore.setPreference(context, "pref__background_next_change", Calendar.getInstance().getTimeInMillis() + mode.getIntervalMillis());

                    // change wallpaper
                    if (pathList.size() > nextIndex) {
                        String nextUriString = (String) pathList.get(nextIndex);
                        Log.d("LEVLOG", String.format("Number of images in the list: %s, current index: %s", pathList.size(), nextIndex));
                        Log.d("LEVLOG", String.format("Next URI: '%s'", nextUriString));
                        loadAndSetWallpaper(context, Uri.parse(nextUriString), nextUriString, String.valueOf(nextIndex), String.valueOf(pathList.size()));

                    }else{
                        // This branch is reached, for example, with an empty list: nextIndex wraps
                        // to 0, and 0 is not below size 0.
                        Log.d("LEVLOG", String.format("Size %s not > than index %s!", pathList.size(), nextIndex));
                    }
                }else{
                    cancelAlarm(context);
                }
            } finally {
                wl.release();
            }
        } catch (Exception e){
            // Any failure ends up here, including cast or missing-preference errors, so the
            // receiver does not throw.
            MyApplication.handleException(e);
        }
    }
}
