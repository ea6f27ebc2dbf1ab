/*
 * Shows one page's items full size in a ViewPager, with a horizontal thumbnail strip below that is
 * kept in step through static helpers and EventBus events. onCreate reads the page id and start
 * position from the intent, looks the page up in PageRegistry and registers on the EventBus. It
 * then builds the pager and the strip, both starting at that position. The static instance,
 * currentPosition and the strip adapter's selectedPosition are state shared with other classes
 * through the static accessors. The menu actions all work on the item the pager is showing.
 */
package com.obvevex.photos.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import app.data.sort.PageRegistry;
import app.details.DetailsAdapter;
import app.details.DetailsPagerAdapter;
import app.details.FullscreenToggle;
import app.details.MoveDialogListener;
import app.details.PageChangeListener;
import app.details.SnackbarCallback;
import app.model.ItemList;
import app.model.MediaEntry;
import app.model.PageEntry;
import app.model.ViewSnapshot;
import app.prefs.PreferenceUtils;
import app.share.ShareIntents;
import app.ui.ThemedActivity;
import app.ui.dialog.info.ExifInfoDialog;
import app.util.ImageSaver;
import app.util.WindowBrightness;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailsAppActivity extends ThemedActivity {

    /**
     * Passed to the strip adapter and compared with MediaEntry.key in onEvent, so only taps on
     * this strip move the pager.
     */
    public static final String OVERVIEW_KEY = "DETAILS";

    /**
     * Cleared in onDestroy only while it still points to this activity, so a newer instance
     * created before an older one is destroyed keeps its reference.
     */
    public static DetailsAppActivity instance;

    /**
     * Its items feed both the pager and the strip, and its id picks the gallery tab for "show in
     * gallery".
     */
    public PageRegistry.PageDefinition dataHolder;
    public ViewPager viewPager;
    public DetailsPagerAdapter pagerAdapter;
    public RecyclerView overviewRecyclerView;
    public LinearLayoutManager overviewLayoutManager;
    public DetailsAdapter overviewAdapter;
    /**
     * Starts at the intent's "initPosition" and is changed through setCurrentPosition;
     * syncOverviewAt counts its offset from here.
     */
    public int currentPosition = 0;

    // opens a map at the given position
    public static void openAtPosition(Activity activity, LatLng position) {
        // A null position becomes 0,0 so that a URI is still built.
        LatLng p = position != null ? position : new LatLng(0, 0);
        // Locale.US keeps the dot as the decimal separator; a comma locale would produce an
        // ambiguous "geo:48,5,2,25". With %f, 48.5 and 2.25 give "geo:48.500000,2.250000".
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%f,%f", p.latitude, p.longitude))));
    }

    public static int getCurrentPosition(DetailsAppActivity activity) {
        return activity.currentPosition;
    }

    public static void setCurrentPosition(DetailsAppActivity activity, int position) {
        activity.currentPosition = position;
    }

    public static ViewPager getViewPager(DetailsAppActivity activity) {
        return activity.viewPager;
    }

    // moves the mark of the overview strip from the current item by direction items
    public static void syncOverviewAt(DetailsAppActivity activity, int direction) {
        int oldPosition = activity.overviewAdapter.selectedPosition;
        activity.overviewAdapter.selectedPosition = activity.currentPosition + direction;
        // Both the old and the new row are notified with the payload "current", so both get
        // redrawn. Example: currentPosition 4 and direction +1 move the mark from its old row to
        // row 5.
        activity.overviewAdapter.notifyItemChanged(oldPosition, "current");
        activity.overviewAdapter.notifyItemChanged(activity.overviewAdapter.selectedPosition, "current");
    }

    // number of thumbnails the overview strip shows at once
    public static int getColumnsOf(DetailsAppActivity activity) {
        // Inclusive count, for example first 3 and last 7 give 5.
        return activity.overviewLayoutManager.findLastVisibleItemPosition() - activity.overviewLayoutManager.findFirstVisibleItemPosition() + 1;
    }

    // scrolls the overview strip by direction thumbnails
    public static void scrollOverviewFor(DetailsAppActivity activity, int direction, boolean smooth) {
        // The first laid-out child's width stands for the width of every thumbnail; before any
        // child exists, nothing scrolls.
        View thumbnail = activity.overviewRecyclerView.getChildAt(0);
        if (thumbnail == null) {
            return;
        }
        // Example: a 120 px thumbnail and direction -2 give dx -240, two thumbnails to the left.
        int dx = thumbnail.getWidth() * direction;
        if (smooth) {
            activity.overviewRecyclerView.smoothScrollBy(dx, 0);
        } else {
            activity.overviewRecyclerView.scrollBy(dx, 0);
        }
    }

    public static void updateTitleAt(DetailsAppActivity activity, int position) {
        if (activity.getSupportActionBar() != null) {
            // position is zero-based, so position 2 of 10 items shows "3 / 10".
            activity.getSupportActionBar().setTitle(String.format(Locale.getDefault(), "%d / %d", position + 1, activity.pagerAdapter.getCount()));
        }
        // the play action depends on the shown item
        activity.invalidateOptionsMenu();
    }

    // shows the page at position again, built anew from its (changed) item
    public static void reloadPageAt(DetailsAppActivity activity, int position) {
        activity.pagerAdapter.notifyDataSetChanged();
        // Jumps back to position without animation after the refresh, so the same item stays in
        // view.
        activity.viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRotationMode("full");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        instance = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // stay in full screen if it was left so
        if ((Boolean) PreferenceUtils.getPreference(this, "pref_fullscreen_active")) {
            getSupportActionBar().hide();
        }

        int dataHolderId = getIntent().getIntExtra("dataHolderId", 0);
        currentPosition = getIntent().getIntExtra("initPosition", 0);
        // Both extras default to 0 when absent.
        dataHolder = PageRegistry.getPage(dataHolderId);

        // Needed for the ViewSnapshot and MediaEntry handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new DetailsPagerAdapter(this);
        pagerAdapter.setItems(dataHolder.getItems());
        viewPager.setAdapter(pagerAdapter);
        // The jump happens before the listener is added, so PageChangeListener is not called for
        // the start item.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        overviewRecyclerView = findViewById(R.id.overviewRecyclerView);
        overviewAdapter = new DetailsAdapter(this, dataHolder, OVERVIEW_KEY);
        // The strip's mark starts on the same item as the pager.
        overviewAdapter.selectedPosition = currentPosition;
        overviewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        overviewRecyclerView.setHasFixedSize(true);
        overviewRecyclerView.setLayoutManager(overviewLayoutManager);
        overviewRecyclerView.setAdapter(overviewAdapter);
        // Brings the start item into view in the strip.
        overviewLayoutManager.scrollToPosition(currentPosition);

        // The title and brightness are set once for the start item.
        updateTitleAt(this, currentPosition);
        applyBrightness();
    }

    // full brightness in full screen, if the preference asks for it; a hint about it is shown until dismissed once
    public final void applyBrightness() {
        // With the preference off, the window brightness is left untouched.
        if (!(Boolean) PreferenceUtils.getPreference(this, "higher_screen_brightness_in_fullscreen")) {
            return;
        }
        boolean fullscreen = FullscreenToggle.isFullscreen(this);
        // Gets the current state, so leaving full screen also calls it, with false.
        WindowBrightness.setFullBrightness(this, fullscreen);
        // The hint appears on each entry into full screen until the dismissed flag is true.
        if (fullscreen && !(Boolean) PreferenceUtils.getPreference(this, "pref_fullscreen_brightness_snackbar_dismissed")) {
            Snackbar.make(viewPager, R.string.fullscreen_brightness_hint, Snackbar.LENGTH_LONG)
                    .addCallback(new SnackbarCallback(this))
                    .show();
        }
    }

    @Subscribe
    public void onEvent(ViewSnapshot event) {
        // Toggles full screen for the event's views, then brightness is applied again to match the
        // new state.
        new FullscreenToggle(this, event.views).toggleFullscreen();
        applyBrightness();
    }

    @Subscribe
    public void onEvent(MediaEntry event) {
        // Ignores MediaEntry events from other lists.
        if (!OVERVIEW_KEY.equals(event.key)) {
            return;
        }
        // Without the false flag the pager scrolls smoothly to the tapped item.
        viewPager.setCurrentItem(event.index);
    }

    public MediaItem getCurrentItem() {
        // Uses the pager's own current page, not the currentPosition field.
        return pagerAdapter.items.get(viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only items of media type 0 can be played; updateTitleAt invalidates the menu so this
        // runs again after each page change.
        menu.findItem(R.id.action_play).setVisible(getCurrentItem().getMediaType() == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Fetched once and used by whichever action is chosen.
        MediaItem item = getCurrentItem();
        int id = menuItem.getItemId();
        if (id == R.id.action_info) {
            new ExifInfoDialog(this, item);
        } else if (id == R.id.action_move) {
            // The chooser starts in the pictures directory and lets the user rename the new
            // folder.
            DirectoryChooserFragment dialog = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder()
                    .newDirectoryName("New Folder").allowNewDirectoryNameModification(true)
                    .initialDirectory(ImageSaver.getPicturesDirPath()).build());
            dialog.setDirectoryChooserListener(new MoveDialogListener(this, item, dialog));
            dialog.show(getFragmentManager(), null);
        } else if (id == R.id.action_share) {
            ShareIntents.shareItem(this, item);
        } else if (id == R.id.action_show_on_map) {
            // The item is posted before finish, so whoever is subscribed gets it as this screen
            // closes.
            EventBus.getDefault().post(new ItemList(item));
            finish();
        } else if (id == R.id.action_show_in_gallery) {
            // the gallery tab of the page shown here; pages without a tab (subsets, map overview) go to the folder tab
            EventBus.getDefault().post(new PageEntry(PageRegistry.tabsByPosition.get(dataHolder.getId(), PageRegistry.folderTab), item));
            finish();
        } else if (id == R.id.action_play) {
            Intent intent = new Intent(this, VideoPlayerAppActivity.class);
            // The video activity gets the URI as a string extra.
            intent.putExtra("uri", item.getUri().toString());
            startActivity(intent);
        } else {
            // Items not handled here, such as the up arrow, go to the superclass.
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no events reach an activity being destroyed.
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
