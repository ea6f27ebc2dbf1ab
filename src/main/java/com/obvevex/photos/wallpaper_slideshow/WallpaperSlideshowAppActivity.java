/*
 * Shows the stored wallpaper paths as a grid and lets the user start or stop the wallpaper
 * slideshow alarm or delete the current entry. Paths come from the "pref__background_paths_list"
 * preference, and each becomes a MediaItem in mediaItems, which backs the SlideshowAdapter.
 * Deleting removes the same index from both mediaItems and the stored list, which keeps them
 * aligned. The FAB reads "pref__background_activated" at click time to choose between stopping the
 * slideshow and starting it through WallpaperDialog. The screen closes if PageRegistry is not
 * initialized, and it hides or binds the ad view depending on purchase state.
 */
package com.obvevex.photos.wallpaper_slideshow;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.ui.BaseThemedActivity;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceUtils;
import app.slideshow.SlideshowAdapter;
import app.wallpaper.WallpaperDialog;
import app.data.sort.PageRegistry;
import app.billing.InAppPurchaseHelper;
import app.billing.ClickHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WallpaperSlideshowAppActivity extends BaseThemedActivity {

    /**
     * Holds one entry per stored path, in stored order, so a position here matches the same
     * position in the preference list.
     */
    public CopyOnWriteArrayList<MediaItem> mediaItems;

    public Toolbar toolbar;
    public FloatingActionButton fab;

    public View adView;
    public RecyclerView recyclerView;
    public SlideshowAdapter adapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRotationMode("main");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_slideshow);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        fab = findViewById(R.id.fab);
        emptyView = findViewById(R.id.wallpaper_slideshow_no_items_help_text_view);
        adView = findViewById(R.id.adView);

        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(String.format("%s - %s",getString(R.string.my_app_name),getString(R.string.wallpaper_slideshow)));
        }
        mediaItems = new CopyOnWriteArrayList<>();

        // Populate preview list
        ArrayList<String> list = (ArrayList<String>) PreferenceStore.getPreference(this, "pref__background_paths_list");
        for(String path : list){
            // Items are added in list order, which keeps positions aligned with the stored path
            // list for later deletes.
            MediaItem m = new MediaItem(path, "", Byte.valueOf((byte) 1), null);
            mediaItems.add(m);
        }
        adapter = new SlideshowAdapter(this, mediaItems);

        recyclerView.setAdapter(adapter);
        Integer columns = (Integer) PreferenceUtils.getPreference(this, "pref_num_columns");
        // The column count comes from preferences; for example, a stored 3 gives a three-column
        // grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));

        // Fab click handler, to confirm/cancel the wallpaper alarm
        if(((ArrayList) PreferenceStore.getPreference(this, "pref__background_paths_list")).size()==0){
            // With no stored paths, the help text is shown and the FAB is hidden, so a slideshow
            // cannot be started with nothing to show.
            emptyView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }else{
            // The icon shows the current state: stop while the slideshow is active, play while it
            // is idle.
            fab.setImageResource((Boolean) PreferenceStore.getPreference(this, "pref__background_activated") ? R.drawable.ic_stop_white_24dp : R.drawable.ic_play_arrow_white_24dp);
            fab.setOnClickListener(view -> {
                // The preference is read again on each click, so the branch follows any change
                // made since the screen opened.
                if((Boolean) PreferenceStore.getPreference(WallpaperSlideshowAppActivity.this, "pref__background_activated")) {
                    WallpaperSlideshowAlarm.stopSlideshow(WallpaperSlideshowAppActivity.this);
                    fab.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }else{
                    new WallpaperDialog(WallpaperSlideshowAppActivity.this, time -> {
                        // Any existing alarm is cleared before the new interval is saved and a new
                        // alarm is started. The icon changes to stop only when startAlarm reports
                        // success.
                        WallpaperSlideshowAlarm.cancelAlarm(WallpaperSlideshowAppActivity.this);
                        PreferenceStore.setPreference(WallpaperSlideshowAppActivity.this, "pref__background_time", time);
                        if(WallpaperSlideshowAlarm.startAlarm(WallpaperSlideshowAppActivity.this))
                            fab.setImageResource(R.drawable.ic_stop_white_24dp);
                    });
                }
            });
        }

        // This check runs after the views and listeners are set up; when it fails, the screen
        // closes without touching the ad view.
        if(!PageRegistry.initialized){
            finish();
            return;
        }

        // Ads
        if(InAppPurchaseHelper.purchased){
            // Purchasers get the ad view hidden; otherwise a help click is bound to it, and any
            // exception from that binding is swallowed.
            if(adView != null)
                if(adView.getVisibility()!=View.GONE)
                    adView.setVisibility(View.GONE);
        }else{
            try{
                ClickHelper.bindHelpClick(this, adView);
            }catch(Exception ignored){ }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper_slideshow, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_delete:
                if(mediaItems.size() > 0) {
                    // The entry removed is the one at the stored current index. For example, with
                    // three items and index 2, two remain, so 2 is clamped to 1 and saved. If the
                    // list becomes empty, the index is left unchanged.
                    int index = (Integer) PreferenceStore.getPreference(WallpaperSlideshowAppActivity.this, "pref__background_current_index");
                    mediaItems.remove(index);
                    ArrayList<String> list = (ArrayList<String>) PreferenceStore.getPreference(WallpaperSlideshowAppActivity.this, "pref__background_paths_list");
                    list.remove(index);
                    if(mediaItems.size() <= index && mediaItems.size() > 0){
                        index = mediaItems.size() - 1;
                        PreferenceStore.setPreference(this, "pref__background_current_index", index);
                    }
                    // The shortened list is written back so the stored paths match mediaItems
                    // after the removal.
                    PreferenceStore.setPreference(WallpaperSlideshowAppActivity.this, "pref__background_paths_list", list);
                    adapter.updateItems(mediaItems);
                    fab.show();
                }
                return true;
        }

        // Items other than delete are passed to the base class.
        return super.onOptionsItemSelected(item);
    }
}
