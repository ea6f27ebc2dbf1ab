/*
 * Runs the app's main screen: a tabbed ViewPager of folder, date, rating and location pages, a
 * navigation drawer of per-tab view options, pull-to-refresh, search, a camera button and in-app
 * purchase handling. Loading goes refreshContent → loadMedia → storage permission check →
 * startMediaLoad, whose MediaLoadingTask callback starts the geo, rating and keyword tasks and
 * posts DataChangedEventCopy events on the default EventBus. Preference writes from the drawer
 * come back through onSharedPreferenceChanged, which turns each key into an EventBus post, a page
 * reset or a full reload, then re-syncs the drawer checkmarks. State shared across calls includes
 * the static instance (set in onCreate, cleared in onDestroy), the static PageRegistry tabs and
 * pages, and pendingEvent, which collects DataChangedEventFlags until onResume reposts them. Views
 * must be looked up in onCreate before any other method runs, because most methods use them
 * without null checks.
 */
package app.main;

import android.Manifest;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.preferences.PreferencesAppActivity;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAppActivity;

import app.ui.BackExitActivity;
import app.main.media.MediaItemListCache;
import app.media.loader.MediaLoadingTask;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.KeywordsLoadingTask;
import app.media.tasks.RatingLoadingTask;
import app.data.sort.PageRegistry;
import photos.search.SearchMatcher;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.about.AboutDialog;
import app.ui.dialog.about.FeedbackHelper;
import app.dialog.folder.HiddenFoldersDialog;
import app.dialog.rating.RatingDialog;
import app.photos.main.dialog.review.RatingHelper;
import app.model.GeoProgressEvent;
import app.model.GlidePrecacheProgressEvent;
import app.model.HideFlag;
import app.model.IntentHolder;
import app.model.ItemList;
import app.model.KeywordsProgressEvent;
import app.model.LoadFlag;
import app.model.LocationPermissionEvent;
import app.model.MapRefreshEvent;
import app.model.GpsCheckEvent;
import app.model.MapTypeChangedEvent;
import app.model.MenuUpdateEvent;
import app.model.PageEntry;
import app.model.SelectionMatcher;
import app.model.ShowFlag;
import app.model.SortVisibility;
import app.model.ThumbnailFlag;
import app.model.OverviewChangedEvent;
import app.model.event.DataChangedEventCopy;
import app.model.event.DataChangedEventFlags;
import app.gallery.MapPagerAdapter;
import app.gallery.pager.BaseMediaViewHolder;
import app.gallery.pager.SelectionManager;
import app.prefs.PreferenceUtils;
import app.procs.BackgroundProcsUtil;
import app.billing.ClickHelper;
import app.billing.InAppPurchaseHelper;
import app.subset.SubsetLauncher;
import app.util.MediaPage;
import app.util.OnDoneCallback;
import app.util.SettingsLauncher;
import app.rate.prompt.RatingPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.NotImplementedError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own listener for three sources: ViewPager page changes, default SharedPreferences
 * changes and the swipe-to-refresh gesture. All three are registered in onCreate, and only the
 * preference listener is removed in onDestroy.
 */
public class MainActivity extends BackExitActivity implements ViewPager.OnPageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Points to the live activity from the moment onCreate runs until onDestroy clears it, so
     * other code reading it must expect null outside that window.
     */
    public static MainActivity instance;
    /**
     * One-shot switch: when true, the next preference change is ignored and the flag is reset to
     * false, so exactly one write passes without triggering any reaction.
     */
    public boolean skipPrefsChange = false;
    /**
     * Collects DataChangedEventFlags while they arrive. The first event is stored as is, and later
     * ones are merged into it with mergeFrom. onResume reposts the result as a
     * DataChangedEventCopy and resets this field to null.
     */
    public DataChangedEventFlags pendingEvent = null;
    /**
     * Options menu captured in onCreateOptionsMenu. It stays null until the action bar menu has
     * been built, which is why the purchase callback checks it before hiding action_pro.
     */
    public Menu menu;
    /**
     * Created only on the first updateDrawerMenu(false) call. The null check there keeps a second
     * listener from being added to the drawer on later page changes.
     */
    public ActionBarDrawerToggle drawerToggle = null;
    public InAppPurchaseHelper purchaseManager = null;
    /**
     * Media load in progress. startMediaLoad assigns it, and both its completion callback and
     * cancelLoading set it back to null, so a non-null value means a load was started and has not
     * finished or been cancelled.
     */
    public AsyncTask<MediaItem, Integer, Boolean> loadTask;
    /**
     * Becomes true after the purchase helper's callback has run once. It limits the rating dialog
     * to one showing per activity instance, and it lets onCreateOptionsMenu re-check purchases so
     * the callback can hide the pro item in a freshly inflated menu.
     */
    public Boolean ratingShown = false;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public View adView;
    public MapPagerAdapter pagerAdapter;
    public ProgressBar progressBar;
    public ImageView doneImage;
    public FloatingActionButton fab;
    public NavigationView navigationView;
    /**
     * Remembers the position onPageSelected last handled, so a repeated selection of the same page
     * is skipped. The start value of -1 lets the first real selection, position 0 included, go
     * through.
     */
    public int currentPage = -1; //-1 is invalid

    /**
     * Static helpers forwarding to the given instance's field or method. They add no logic of
     * their own.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(MainActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static void updatePageOf(MainActivity activity, int page) {
        activity.updatePage(page);
    }

    public static void startSearchFrom(MainActivity activity, String text, SearchView searchView) {
        activity.performSearch(text, searchView);
    }

    public static ViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    public static MapPagerAdapter getPagerAdapter(MainActivity activity) {
        return activity.pagerAdapter;
    }

    public MediaPage toMediaPage(MediaItem mediaItem) throws IOException {
        return null;
    }

    public ArrayList<MediaPage> toMediaPages(ArrayList<MediaItem> mediaItems) {
        return null;
    }

    /**
     * The position argument is replaced by the pager's current item, so toolbar behaviour, the
     * title and the saved page always follow what the pager shows, whatever the caller passes.
     */
    public final void updatePage(int position) {
        position = viewPager.getCurrentItem();

        boolean isMapPage = false;
        try {
            // isMapPage throws for a position outside the adapter's range. In that case the method
            // returns before saving the page or touching the toolbar and title.
            isMapPage = pagerAdapter.isMapPage(position);
        } catch (IndexOutOfBoundsException e ) {
            e.printStackTrace();
            return;
        }

        // Saved so onCreate can reopen this page when pref_default_page is -1.
        PreferenceUtils.setPreference(this, "pref_last_active_page", position);

        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        // On a map page, pull-to-refresh is turned off and the toolbar is pinned: scroll flags 0
        // and no AppBarLayout behaviour, so the app bar no longer collapses while the user pans
        // the map.
        if (isMapPage) {  //map page
            swipeRefreshLayout.setEnabled(false);
            toolbarParams.setScrollFlags(0);
            appBarParams.setBehavior(null);
            appBarLayout.setLayoutParams(appBarParams);
        } else {
            // Flags of 0 are the state the map branch leaves behind, so scrolling (SCROLL |
            // ENTER_ALWAYS) and the AppBarLayout behaviour are restored only when leaving a map
            // page. Otherwise the layout params are left untouched.
            if (toolbarParams.getScrollFlags() == 0) {
                toolbarParams.setScrollFlags(
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                );
                appBarParams.setBehavior(new AppBarLayout.Behavior());
                appBarLayout.setLayoutParams(appBarParams);
            }
        }

        //ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                String activityTitle;
                String[] disabledPages = getString(R.string.disabledPages).split(",");
                // A title without a tab name is used when all tabs but one are disabled; for
                // example, with 4 tabs and 3 listed as disabled, 3 == 4 - 1.
                if (disabledPages.length == PageRegistry.tabsByPosition.size() - 1) {
                    //only one tab enabled
                    activityTitle = getString(R.string.my_app_name);
                } else if (PreferenceUtils.getPreference(this, "pref_tab_layout").equals("icon")) {
                    PageRegistry.Tab tab = PageRegistry.getTab(viewPager.getCurrentItem());
                    if (tab != null) {
                        activityTitle = String.format("%s - %s", getString(R.string.my_app_name), tab.getTitle());
                    } else {
                        activityTitle = getString(R.string.my_app_name);
                    }
                } else {
                    activityTitle = getString(R.string.my_app_name);
                }

                actionBar.setTitle(activityTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only intents carrying a "search_query" extra start a search. A null intent or an intent
     * without that extra does nothing.
     */
    public final void handleSearchIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("search_query")) {
                String query = intent.getStringExtra("search_query");

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is read from getIntent(), not from the argument. onNewIntent
                // calls setIntent first so the two match. When the extra is missing, cancel(-1) is
                // called.
                notificationManager.cancel(getIntent().getIntExtra("notification_id", -1));

                Log.d("LEVLOG", String.format("Searching '%s'...", query));
                performSearch(query, null);
            }
        }
    }

    /**
     * The dialog works on the folder page. On confirmation it stores the chosen filter, asks for a
     * full reload with the datastore refreshed, then runs the optional callback. refreshContent
     * itself returns early if a refresh is already showing.
     */
    public final void showHiddenFolders(OnDoneCallback callback) {
        new HiddenFoldersDialog(this, PageRegistry.folderPage, (filter) -> {
            PreferenceUtils.setPreference(this, "pref_hidden_folders", filter);
            refreshContent(true);

            if (callback != null) {
                callback.done();
            }
        });
    }

    /**
     * Shows the drawer option group that matches the current tab and sets each checkmark from the
     * stored preferences. With showHideMenu true it only re-syncs the checkmarks. With false it
     * also creates the drawer toggle once and installs the item listener. If no tab is registered
     * at the current position, nothing is changed.
     */
    public final void updateDrawerMenu(Boolean showHideMenu) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        PageRegistry.Tab tab = PageRegistry.getTab(viewPager.getCurrentItem());

        if (tab == null) {
            return;
        }

        if (tab == PageRegistry.folderTab) {
            navigationView.getMenu().setGroupVisible(R.id.folders_group_id, true);
            navigationView.getMenu().setGroupVisible(R.id.date_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.rating_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.map_group_id, false);

            // The stored value must be a non-null String for this switch. Any value other than
            // grid or list leaves both items' check state as it was.
            switch ((String) PreferenceUtils.getPreference(this, "pref_folder_view_mode")) {
                case "grid":
                    navigationView.getMenu().findItem(R.id.pref_folders_view_mode_grid).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_folders_view_mode_list).setChecked(false);
                    break;
                case "list":
                    navigationView.getMenu().findItem(R.id.pref_folders_view_mode_grid).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_folders_view_mode_list).setChecked(true);
                    break;
            }
            navigationView.getMenu().findItem(R.id.pref_folders_compact_view_mode).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_folder_compact_view_mode"));

            // The hidden-folders item is checked whenever the stored list holds at least one
            // entry.
            navigationView.getMenu().findItem(R.id.pref_hidden_folders).setChecked(((ArrayList) PreferenceUtils.getPreference(this, "pref_hidden_folders")).size() > 0);

            switch ((String) PreferenceUtils.getPreference(this, "pref_folder_sort_order")) {
                case "asc":
                    navigationView.getMenu().findItem(R.id.pref_folders_sort_order_asc).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_folders_sort_order_desc).setChecked(false);
                    break;
                case "desc":
                    navigationView.getMenu().findItem(R.id.pref_folders_sort_order_asc).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_folders_sort_order_desc).setChecked(true);
                    break;
            }
        } else if(tab == PageRegistry.dateTab) {
            navigationView.getMenu().setGroupVisible(R.id.folders_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.date_group_id, true);
            navigationView.getMenu().setGroupVisible(R.id.rating_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.map_group_id, false);

            switch ((String) PreferenceUtils.getPreference(this, "pref_date_view_mode")) {
                case "grid":
                    navigationView.getMenu().findItem(R.id.pref_date_view_mode_grid).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_date_view_mode_list).setChecked(false);
                    break;
                case "list":
                    navigationView.getMenu().findItem(R.id.pref_date_view_mode_grid).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_view_mode_list).setChecked(true);
                    break;
            }

            navigationView.getMenu().findItem(R.id.pref_date_compact_view_mode).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_date_compact_view_mode"));

            switch ((String) PreferenceUtils.getPreference(this, "pref_date_group")) {
                case "day":
                    navigationView.getMenu().findItem(R.id.pref_date_group_day).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_date_group_month).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_group_year).setChecked(false);
                    break;
                case "month":
                    navigationView.getMenu().findItem(R.id.pref_date_group_day).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_group_month).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_date_group_year).setChecked(false);
                    break;
                case "year":
                    navigationView.getMenu().findItem(R.id.pref_date_group_day).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_group_month).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_group_year).setChecked(true);
                    break;
            }

            switch ((String) PreferenceUtils.getPreference(this, "pref_date_sort_order")) {
                case "asc":
                    navigationView.getMenu().findItem(R.id.pref_date_sort_order_asc).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_date_sort_order_desc).setChecked(false);
                    break;
                case "desc":
                    navigationView.getMenu().findItem(R.id.pref_date_sort_order_asc).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_date_sort_order_desc).setChecked(true);
                    break;
            }
        } else if(tab == PageRegistry.ratingTab) {
            navigationView.getMenu().setGroupVisible(R.id.folders_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.date_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.rating_group_id, true);
            navigationView.getMenu().setGroupVisible(R.id.map_group_id, false);

            switch ((String) PreferenceUtils.getPreference(this, "pref_rating_view_mode")) {
                case "grid":
                    navigationView.getMenu().findItem(R.id.pref_rating_view_mode_grid).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_rating_view_mode_list).setChecked(false);
                    break;
                case "list":
                    navigationView.getMenu().findItem(R.id.pref_rating_view_mode_grid).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_rating_view_mode_list).setChecked(true);
                    break;
            }

            navigationView.getMenu().findItem(R.id.pref_rating_compact_view_mode).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_rating_compact_view_mode"));

            switch ((String) PreferenceUtils.getPreference(this, "pref_rating_sort_order")) {
                case "asc":
                    navigationView.getMenu().findItem(R.id.pref_rating_sort_order_asc).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_rating_sort_order_desc).setChecked(false);
                    break;
                case "desc":
                    navigationView.getMenu().findItem(R.id.pref_rating_sort_order_asc).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_rating_sort_order_desc).setChecked(true);
                    break;
            }
        } else if(tab == PageRegistry.locationTab) {
            navigationView.getMenu().setGroupVisible(R.id.folders_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.date_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.rating_group_id, false);
            navigationView.getMenu().setGroupVisible(R.id.map_group_id, true);

            // The minimum-rating option is shown only when MyApplication.isLocalDataProvider is
            // true.
            navigationView.getMenu().findItem(R.id.pref_map_min_rating).setVisible(MyApplication.isLocalDataProvider);

            // Every map-type item is unchecked first, so at most one ends up checked. An
            // unrecognised stored type leaves them all unchecked.
            navigationView.getMenu().findItem(R.id.pref_map_type_Theme).setChecked(false);
            navigationView.getMenu().findItem(R.id.pref_map_type_NORMAL).setChecked(false);
            navigationView.getMenu().findItem(R.id.pref_map_type_SATELLITE).setChecked(false);
            navigationView.getMenu().findItem(R.id.pref_map_type_TERRAIN).setChecked(false);
            navigationView.getMenu().findItem(R.id.pref_map_type_HYBRID).setChecked(false);
            navigationView.getMenu().findItem(R.id.pref_map_type_MIDNIGHT_COMMANDER).setChecked(false);
            switch ((String) PreferenceUtils.getPreference(this, "pref_map_type")) {
                case "Theme":
                    navigationView.getMenu().findItem(R.id.pref_map_type_Theme).setChecked(true);
                    break;
                case "NORMAL":
                    navigationView.getMenu().findItem(R.id.pref_map_type_NORMAL).setChecked(true);
                    break;
                case "SATELLITE":
                    navigationView.getMenu().findItem(R.id.pref_map_type_SATELLITE).setChecked(true);
                    break;
                case "TERRAIN":
                    navigationView.getMenu().findItem(R.id.pref_map_type_TERRAIN).setChecked(true);
                    break;
                case "HYBRID":
                    navigationView.getMenu().findItem(R.id.pref_map_type_HYBRID).setChecked(true);
                    break;
                case "MIDNIGHT_COMMANDER":
                    navigationView.getMenu().findItem(R.id.pref_map_type_MIDNIGHT_COMMANDER).setChecked(true);
                    break;
            }

            navigationView.getMenu().findItem(R.id.pref_map_never_cluster_diff_countries).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_map_never_cluster_diff_countries"));

            // The minimum rating is stored as a Short. The item shows as checked for any value
            // above 0, for example 3, and unchecked for 0.
            navigationView.getMenu().findItem(R.id.pref_map_min_rating).setChecked((Short) PreferenceUtils.getPreference(this, "pref_map_min_rating") > 0);
            navigationView.getMenu().findItem(R.id.pref_open_zoom_switch).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_open_zoom_switch"));
            navigationView.getMenu().findItem(R.id.pref_map_items).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_map_items"));
            navigationView.getMenu().findItem(R.id.pref_map_heatmap).setChecked((Boolean) PreferenceUtils.getPreference(this, "pref_map_heatmap"));

            switch ((String) PreferenceUtils.getPreference(this, "pref_map_item_size")) {
                case "NORMAL":
                    navigationView.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(true);
                    navigationView.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(false);
                    break;
                case "LARGE":
                    navigationView.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(false);
                    navigationView.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(true);
                    break;
            }
        }


        // The pro purchase entry is hidden once InAppPurchaseHelper.purchased is set. This runs in
        // both modes, before the early return below.
        navigationView.getMenu().findItem(R.id.action_pro).setVisible(!InAppPurchaseHelper.purchased);

        // A checkmark-only re-sync stops here, so the toggle and the listener are not rebuilt on
        // every preference change.
        if (showHideMenu) {
            return;
        }

        if (drawerToggle == null) {
            //create the drawer toggle only once
            drawerToggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.open, R.string.close);
            drawer.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        // Each full call replaces the previous listener, so only one handler is ever active.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Most cases only write a preference. The visible reaction comes from
                        // onSharedPreferenceChanged, which this write triggers. Toggle items store
                        // the opposite of their current check state, so tapping a checked item
                        // writes false.
                        switch (menuItem.getItemId()) {
                            case R.id.action_pro:
                                try {
                                    purchaseManager.purchase(MainActivity.this);
                                } catch (Exception e) {
                                    MyApplication.handleException(e);
                                }
                                break;
                            case R.id.action_all_settings:
                                startActivity(new Intent(MainActivity.this, PreferencesAppActivity.class));
                                break;
                            case R.id.action_feedback:
                                sendFeedback();
                                break;
                            case R.id.pref_map_min_rating:
                                // The dialog starts from the stored minimum rating. Its callback
                                // stores the chosen value as a Short, which fires the
                                // pref_map_min_rating branch of onSharedPreferenceChanged.
                                new RatingDialog(
                                        MainActivity.this,
                                        (Short) PreferenceUtils.getPreference(MainActivity.this, "pref_map_min_rating"),
                                        (rating) -> {
                                            PreferenceUtils.setPreference(MainActivity.this, "pref_map_min_rating", Short.valueOf(rating));
                                        });
                                break;
                            case R.id.pref_map_type_Theme:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "Theme");
                                break;
                            case R.id.pref_map_type_NORMAL:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "NORMAL");
                                break;
                            case R.id.pref_map_type_SATELLITE:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "SATELLITE");
                                break;
                            case R.id.pref_map_type_TERRAIN:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "TERRAIN");
                                break;
                            case R.id.pref_map_type_HYBRID:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "HYBRID");
                                break;
                            case R.id.pref_map_type_MIDNIGHT_COMMANDER:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_type", "MIDNIGHT_COMMANDER");
                                break;
                            case R.id.pref_map_never_cluster_diff_countries:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_never_cluster_diff_countries", !menuItem.isChecked());
                                break;
                            case R.id.pref_open_zoom_switch:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_open_zoom_switch", !menuItem.isChecked());
                                break;
                            case R.id.pref_map_items:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_items", !menuItem.isChecked());
                                break;
                            case R.id.pref_map_heatmap:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_heatmap", !menuItem.isChecked());
                                break;
                            case R.id.pref_map_item_size_normal:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_item_size", "NORMAL");
                                break;
                            case R.id.pref_map_item_size_large:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_map_item_size", "LARGE");
                                break;
                            case R.id.pref_folders_view_mode_grid:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_folder_view_mode", "grid");
                                break;
                            case R.id.pref_folders_view_mode_list:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_folder_view_mode", "list");
                                break;
                            case R.id.pref_folders_compact_view_mode:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_folder_compact_view_mode", !menuItem.isChecked());
                                break;
                            case R.id.pref_folders_sort_order_asc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_folder_sort_order", "asc");
                                break;
                            case R.id.pref_folders_sort_order_desc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_folder_sort_order", "desc");
                                break;
                            case R.id.pref_hidden_folders:
                                // After the hidden-folders dialog confirms, the checkmarks are
                                // re-synced so the item reflects the new list.
                                showHiddenFolders(() -> {
                                    updateDrawerMenu(true);
                                });
                                break;
                            case R.id.pref_date_view_mode_grid:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_view_mode", "grid");
                                break;
                            case R.id.pref_date_view_mode_list:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_view_mode", "list");
                                break;
                            case R.id.pref_date_group_day:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_group", "day");
                                break;
                            case R.id.pref_date_group_month:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_group", "month");
                                break;
                            case R.id.pref_date_group_year:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_group", "year");
                                break;
                            case R.id.pref_date_sort_order_asc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_sort_order", "asc");
                                break;
                            case R.id.pref_date_sort_order_desc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_sort_order", "desc");
                                break;
                            case R.id.pref_date_compact_view_mode:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_date_compact_view_mode", !menuItem.isChecked());
                                break;

                            case R.id.pref_rating_view_mode_grid:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_rating_view_mode", "grid");
                                break;
                            case R.id.pref_rating_view_mode_list:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_rating_view_mode", "list");
                                break;
                            case R.id.pref_rating_sort_order_asc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_rating_sort_order", "asc");
                                break;
                            case R.id.pref_rating_sort_order_desc:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_rating_sort_order", "desc");
                                break;
                            case R.id.pref_rating_compact_view_mode:
                                PreferenceUtils.setPreference(MainActivity.this, "pref_rating_compact_view_mode", !menuItem.isChecked());
                                break;
                        }

                        // The drawer closes after any item, including ones not matched by the
                        // switch.
                        drawer.closeDrawer(GravityCompat.START);

                        // Re-syncing on a 1 ms delay runs after this handler has returned and the
                        // preference write above has taken effect, so the checkmarks show the new
                        // values.
                        new Handler().postDelayed(() -> {
                            updateDrawerMenu(true);
                        }, 1);

                        // Returning true reports the item as handled to NavigationView.
                        return true;
                    }
                });
    }

    /**
     * BackgroundProcsUtil.canExit decides from the four task flags whether background work counts
     * as done. The drawer header then shows either the done image or the progress bar, never both.
     */
    public final void applyLoadingState(Boolean isMediaTaskRunning, Boolean isFolderTaskRunning, Boolean isRatingTaskRunning, Boolean isGeoTaskRunning) {
        Boolean canExit = BackgroundProcsUtil.canExit(this, isMediaTaskRunning, isFolderTaskRunning, isRatingTaskRunning, isGeoTaskRunning);

        if (canExit) {
            progressBar.setVisibility(View.GONE);
            doneImage.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            doneImage.setVisibility(View.GONE);
        }
    }
    /**
     * Only the local data provider is supported. Any other provider throws Kotlin's
     * NotImplementedError, an Error, which the catch (Exception) blocks in this class do not
     * catch. When storage permission is missing, the spinner is stopped and permission is
     * requested; loading resumes from onRequestPermissionsResult with request code 1.
     */
    public void loadMedia(boolean refreshDatastore) {
        String dataProvider = getString(R.string.data_provider);

        if (!MyApplication.isLocalDataProvider) {
            throw new NotImplementedError(dataProvider + " not supported");
        }

        if (isStoragePermissionMissing()) {
            stopRefreshing();
            checkStoragePermission();
        } else {
            startMediaLoad();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already turned the spinner on, so this calls loadMedia directly.
        // Going through refreshContent would return early on its already-refreshing check.
        loadMedia(false);
    }

    /**
     * Matching runs on a thread named "Search" over PageRegistry.allItems, and the results are
     * handled on the UI thread. With at least one hit, the subset page receives the items sorted
     * by date and is launched, and the search view is cleared and collapsed. With none, only a
     * warning is shown. Exceptions on either thread go to MyApplication.handleException.
     */
    public final void performSearch(String query, SearchView searchView) {
        MyApplication.showMessage(getString(R.string.searching, query), "info");

        new Thread(() -> {
            Thread.currentThread().setName("Search");
            try {
                // A CopyOnWriteArrayList is used because the list is filled on the search thread
                // and then read on the UI thread.
                CopyOnWriteArrayList<MediaItem> mediaItems = new CopyOnWriteArrayList<>();

                for (MediaItem mediaItem : PageRegistry.allItems) {
                    if (SearchMatcher.matchesSearch(MainActivity.this, mediaItem, query)) {
                        mediaItems.add(mediaItem);
                    }
                }

                runOnUiThread(
                    () -> {
                        try {
                            if (mediaItems.size() > 0) {
                                MyApplication.showMessage(getString(R.string.search_x_results, String.valueOf(mediaItems.size())), "success");
                                PageRegistry.subsetPage.setItems(mediaItems);
                                PageRegistry.subsetPage.setSortMode(MediaItemSorter.SortMode.DATE);
                                SubsetLauncher.launch(this, PageRegistry.subsetPage.getId());
                                if (searchView != null) {
                                    searchView.setQuery("", false);
                                    searchView.setIconified(true);
                                }
                            } else {
                                MyApplication.showMessage(getString(R.string.search_no_results), "warning");
                            }
                        } catch (Exception e) {
                            MyApplication.handleException(e);
                        }
                    });
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        }).start();
    }

    /**
     * Skips when the spinner is already showing, so repeated menu or dialog triggers do not start
     * overlapping loads. The check is skipped before the layout exists.
     */
    public void refreshContent(boolean refreshDatastore) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }

        startRefreshing();
        loadMedia(refreshDatastore);
    }

    /**
     * The task's callback gets a refreshDatastore flag. When it is true, the geo, rating and
     * keyword tasks are started if they are idle, and a data-changed event is posted. When it is
     * false, each of those tasks that has not FINISHED gets its own data-changed event with that
     * task's flag set. The spinner is then asked to stop, which only happens once
     * BackgroundProcsUtil.isSyncFinished().
     */
    public final void startMediaLoad() {
        startRefreshing();
        loadTask = new MediaLoadingTask(this, refreshDatastore -> {
            // Cleared first so cancelLoading and later checks see no running load once this
            // callback runs.
            loadTask = null;
            if (refreshDatastore) {
                GeoResolverLoadingTask.startIfNotRunning();
                RatingLoadingTask.startIfNotRunning();
                KeywordsLoadingTask.startIfNotRunning();

                EventBus.getDefault().post(new DataChangedEventCopy(true, true, false, false, false,false));
            } else {
                if (GeoResolverLoadingTask.getInstance().getStatus() != AsyncTask.Status.FINISHED) {
                    EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, false, false,true));
                    stopRefreshing();
                }

                if (RatingLoadingTask.getInstance().getStatus() != AsyncTask.Status.FINISHED) {
                    EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, false, true, false));
                    stopRefreshing();
                }

                if (KeywordsLoadingTask.getInstance().getStatus() != AsyncTask.Status.FINISHED) {
                    EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, true, false, false));
                    stopRefreshing();
                }

                // When all three tasks have already finished, no event is posted and only the
                // spinner is stopped.
                if (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED && RatingLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED && KeywordsLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
                    stopRefreshing();
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only cancels the running load. Failures are reported rather than thrown.
     */
    public void logout() {
        try {
            cancelLoading();
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    /**
     * Opens the developer page built from R.string.google_dev_id in whatever app handles
     * ACTION_VIEW. Failures, such as no handler being installed, are reported through
     * handleException.
     */
    public final void openDeveloperPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=" + getString(R.string.google_dev_id)));
            startActivity(intent);
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    public void checkStoragePermission() {
        // When the platform advises showing a rationale, which happens after an earlier denial, an
        // indefinite snackbar offers to open app settings instead of asking again. Otherwise the
        // permission is requested with code 1, which onRequestPermissionsResult maps to starting
        // the media load.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            final Snackbar snackbar = Snackbar
                    .make(viewPager,
                            getString(R.string.permission_needed_external_storage),
                            Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(
                    getString(R.string.action_settings),
                    (v) -> {
                        snackbar.dismiss();
                        SettingsLauncher.openAppSettings(MainActivity.this);
                    });
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * A null loadTask throws a NullPointerException on cancel, which is caught and treated as
     * nothing to cancel. Any other exception is printed. The "cancelled" message appears only if
     * the spinner was showing.
     */
    public void cancelLoading() {
        try {
            loadTask.cancel(true);
            loadTask = null;
        } catch (NullPointerException e) {
            //do nothing. the task is already null
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            stopRefreshing();
            MyApplication.showMessage(R.string.cancelled, "success");
        }
    }

    /**
     * The button is shown unless pref_hide_fabs2 is true. A tap looks up the activity that handles
     * IMAGE_CAPTURE and starts that app's launcher entry with ACTION_MAIN, so the camera opens on
     * its own and returns no result here. If no app resolves, the null ResolveInfo throws and the
     * error is reported.
     */
    public final void setupCameraButton() {
        if (!((Boolean) PreferenceUtils.getPreference(this, "pref_hide_fabs2"))) {
            fab.show();

            fab.setOnClickListener(view -> {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                try {
                    final PackageManager packageManager = getPackageManager();
                    final ResolveInfo currentApp = packageManager.resolveActivity(intent , 0);
                    final Intent launchIntent = new Intent();
                    launchIntent.setComponent(new ComponentName(currentApp.activityInfo.packageName, currentApp.activityInfo.name));
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);
                } catch (Exception e) {
                    MyApplication.handleException(e);
                }
            });
        } else {
            fab.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the purchase helper first. Results for request code 1 are
        // then posted as an IntentHolder on the EventBus and are not passed to super. All other
        // codes also go to super.
        purchaseManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            EventBus.getDefault().post(new IntentHolder(data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open drawer is closed first. Otherwise the current tab's back handler may consume the
     * press, and only when it returns false does the default back action run. If no tab is
     * registered at the current position, back does nothing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            PageRegistry.Tab tab = PageRegistry.getTab(viewPager.getCurrentItem());
            //some pages handle 'back' themselves
            if (tab != null && !tab.getBackHandler().handleBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EventBus.getDefault().post(new OverviewChangedEvent());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            EventBus.getDefault().post(new OverviewChangedEvent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rotation mode is set before super.onCreate, ahead of any window or content setup.
        setRotationMode("main");

        super.onCreate(savedInstanceState);

        // Published before any view exists, so other code reading instance during the rest of
        // onCreate sees a half-built activity.
        instance = this;

        // When the app runs in a single map mode without the overview, the window may draw outside
        // its normal limits. On Android O and above the navigation bar also gets light styling.
        // Any error here is printed and ignored.
        if (getResources().getBoolean(R.bool.only_one_map_mode) &&
                !getResources().getBoolean(R.bool.show_overview_in_map)) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        // The resource holds comma-separated tab positions to disable. An empty resource means no
        // disabled tabs. For example, "1,3" with 4 registered tabs gives enabledTabsCount = 2.
        String disabledPagesStr = getString(R.string.disabledPages);
        List<String> disabledPages = disabledPagesStr.length() != 0
                ? Arrays.asList(disabledPagesStr.split(","))
                : new ArrayList<>();

        int disabledTabsCount = disabledPages.size();
        int enabledTabsCount = PageRegistry.tabsByPosition.size() - disabledTabsCount;

        //Re-enable all tabs
        for (int i = 0; i < PageRegistry.tabsByPosition.size(); i++) {
            PageRegistry.tabsByPosition.get(i).setActive(true);
        }

        //Disable tabs listed in disabledPages
        if (disabledPages.size() > 0) {
            for (String pageIdStr : disabledPages) {
                // Each entry must parse as an integer, otherwise Integer.valueOf throws
                // NumberFormatException. A position with no registered tab is skipped.
                int pageId = Integer.valueOf(pageIdStr);
                PageRegistry.Tab tab = PageRegistry.tabsByPosition.get(pageId);
                if (tab != null) {
                    tab.setActive(false);
                }
            }
        }

        setContentView(R.layout.drawer);

        navigationView = findViewById(R.id.drawer);

        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        adView = findViewById(R.id.adView);
        fab = findViewById(R.id.main_fab);

        // The progress bar and the done image live in the first drawer header, not in the main
        // layout.
        progressBar = navigationView.getHeaderView(0).findViewById(R.id.backgroundProcessProgressBar);
        doneImage = navigationView.getHeaderView(0).findViewById(R.id.backgroundProcessDoneImageView);

        setSupportActionBar(toolbar);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display height sets where the pull spinner stops. It starts 250 px above the top and
        // ends at height / 9; a 1920 px tall screen gives 1920 / 9 = 213 px.
        int height = size.y;

        // using before and after offset parameters for pull down to start
        swipeRefreshLayout.setProgressViewOffset(false, -250, height / 9);

        // initialized is false when the static page data has not been loaded in this process. A
        // load without a datastore refresh is started, and its spinner uses the swipe layout found
        // above.
        if (!PageRegistry.initialized) {
            //App was just started or has been terminated
            Log.d("LEVLOG", "The application was just stared or has been terminated. Reloading data...");
            refreshContent(false);
        }

        // Both header views open the same background-process dialog.
        progressBar.setOnClickListener((l) -> {
            BackgroundProcsUtil.showBackgroundProcsDialog(MainActivity.this);
        });
        doneImage.setOnClickListener( (l) -> {
            BackgroundProcsUtil.showBackgroundProcsDialog(MainActivity.this);
        });
        // The header starts with no task flagged as running, and canExit decides which view is
        // shown.
        applyLoadingState(false, false, false, false);

        // A lone enabled tab hides the tab strip entirely.
        if (enabledTabsCount == 1) {
            findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        // A limit of 99 keeps every page's fragment alive when switching tabs, so pages are not
        // rebuilt, as long as there are fewer than 100 tabs.
        viewPager.setOffscreenPageLimit(99);

        viewPager.addOnPageChangeListener(this);
        // Two listeners receive page events: this activity, added first, and a separate
        // PageChangeListener.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        try {
            // Whenever the helper invokes this callback, it runs on the UI thread. It hides the ad
            // view and the pro item, re-syncs the drawer, and finishes an open details screen if
            // this activity is paused. On its first run it schedules the rating request dialog
            // after 2000 ms, but only when billingReady is true. ratingShown is set in any case,
            // so a later call never shows the dialog.
            purchaseManager = new InAppPurchaseHelper((billingReady) -> {
                runOnUiThread(
                        () -> {
                            if (adView != null && adView.getVisibility() != View.GONE) {
                                adView.setVisibility(View.GONE);
                            }
                            if (menu != null) {
                                MenuItem purchaseMenuItem = menu.findItem(R.id.action_pro);
                                if (purchaseMenuItem != null) {
                                    purchaseMenuItem.setVisible(false);
                                }
                            }
                            updateDrawerMenu(true);

                            if (paused && DetailsAppActivity.instance != null) {
                                try {
                                    DetailsAppActivity.instance.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!ratingShown && billingReady) {
                                (new Handler()).postDelayed(() -> {
                                    MessageDialog.showMessage(MainActivity.this,
                                            getString(R.string.action_rating_support),
                                            (dialog, which) -> {
                                                RatingHelper.openRatingPage(MainActivity.this);
                                                RatingPolicy.markShown(MainActivity.this);
                                            });
                                }, 2000);
                            }
                            ratingShown = true;
                        }
                );
            });
            (new Thread(() -> {
                Thread.currentThread().setName("getInAppPurchases");
                purchaseManager.checkPurchases();
                runOnUiThread(() -> {
                    try {
                        if (!InAppPurchaseHelper.purchased) {
                            ClickHelper.bindHelpClick(MainActivity.this, adView);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerAdapter = new MapPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, which updateTabLayout later
        // decorates with icons.
        tabLayout.setupWithViewPager(viewPager);

        // A default of -1 means "reopen the last active page" as saved by updatePage. The result
        // is then clamped: a single enabled tab forces 0, and anything at or past the enabled
        // count drops to the last enabled index. For example, last page 3 with 2 enabled tabs
        // gives 1.
        int defaultStartPage = (int) PreferenceUtils.getPreference(this, "pref_default_page");
        if (defaultStartPage == -1) {  //go to last active tab (default)
            defaultStartPage = (int) PreferenceUtils.getPreference(this, "pref_last_active_page");
        }

        if (enabledTabsCount == 1 && defaultStartPage != 0) {
            defaultStartPage = 0;
        }

        if (defaultStartPage >= enabledTabsCount) {
            defaultStartPage = enabledTabsCount - 1;
        }

        viewPager.setCurrentItem(defaultStartPage);
        // ViewPager does not notify listeners when setCurrentItem targets the item it already
        // shows, which is 0 on a fresh pager. The direct call makes sure the drawer and camera
        // button are set up; currentPage prevents a second run if the listener did fire.
        onPageSelected(defaultStartPage);
        updatePage(defaultStartPage);

        updateTabLayout();

        final float scale = getResources().getDisplayMetrics().density;
        // The trigger distance is 200 dp converted to pixels; at a density of 2.0 the pull must
        // travel 400 px.
        int swipeRefreshTriggerDistance = (int) (200 * scale);
        swipeRefreshLayout.setDistanceToTriggerSync(swipeRefreshTriggerDistance);
        swipeRefreshLayout.setOnRefreshListener(this);

        setupCameraButton();

        // Registered only after the views and adapter exist, because the @Subscribe handlers use
        // them. onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The rating prompt is shown when RatingPolicy.shouldShowPrompt() allows it.
        if (RatingPolicy.shouldShowPrompt()) {
            RatingHelper.showPrompt(this);
        }

        // Handles a search intent that launched the activity. Later intents arrive through
        // onNewIntent.
        handleSearchIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        this.menu = menu;

        // Inflating resets action_pro to visible. Once the purchase callback has run before,
        // purchases are checked again so it can hide the item in this new menu.
        if (ratingShown && purchaseManager != null) {
            try {
                purchaseManager.checkPurchases();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        if (searchView != null) {
            if (searchManager != null) {
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getComponentName()));
            }

            // Opening the search field shows a hint about search syntax after a 1000 ms delay.
            searchView.setOnSearchClickListener(view -> {
                (new Handler()).postDelayed(() -> {
                    MyApplication.showMessage(
                            "Search using " + SearchMatcher.getSearchHint()
                            , "info");
                }, 1000);
            });

            searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
        } else {
            // Without an action view, search is unavailable and the problem is reported instead of
            // thrown.
            MyApplication.handleException(new Exception("Search not available"));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate, so a destroyed activity receives no more events
        // or preference callbacks, and clears the static reference.
        EventBus.getDefault().unregister(this);

        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);

        MainActivity.instance = null;
        super.onDestroy();
    }

    /**
     * Priority 1 delivers these events to this activity before subscribers with the default
     * priority in the same thread mode. A data change that is not a no-op shows the spinner, and
     * every one refreshes the drawer header.
     */
    @Subscribe(priority = 1)
    public void onEvent(DataChangedEventCopy event) {
        if (!event.isNoOp()) {
            startRefreshing();
        }
        updateLoadingState();
    }

    @Subscribe(priority = 1)
    public void onEvent(DataChangedEventFlags event) {
        if (this.pendingEvent == null) {
            this.pendingEvent = event;
        } else {
            this.pendingEvent.mergeFrom(event);
        }
    }

    /**
     * The single-flag events each mark one kind of task as running in the header: ThumbnailFlag
     * the folder flag, HideFlag the geo flag, ShowFlag the rating flag, LoadFlag the media flag.
     * The progress events recompute the header with no flags set.
     */
    @Subscribe(priority = 1)
    public void onEvent(ThumbnailFlag event) {
        applyLoadingState(false, true, false, false);
    }

    @Subscribe(priority = 1)
    public void onEvent(GeoProgressEvent event) {
        updateLoadingState();
    }

    @Subscribe(priority = 1)
    public void onEvent(HideFlag event) {
        applyLoadingState(false, false, false, true);
    }

    @Subscribe(priority = 1)
    public void onEvent(GlidePrecacheProgressEvent event) {
        updateLoadingState();
    }

    @Subscribe(priority = 1)
    public void onEvent(ShowFlag event) {
        applyLoadingState(false, false, true, false);
    }

    @Subscribe(priority = 1)
    public void onEvent(KeywordsProgressEvent event) {
        updateLoadingState();
    }

    @Subscribe(priority = 1)
    public void onEvent(LoadFlag event) {
        applyLoadingState(true, false, false, false);
    }

    @Subscribe(priority = 1)
    public void onEvent(MenuUpdateEvent event) {
        updateLoadingState();
    }

    /**
     * Ignored when no tab is registered at the current position. Otherwise the header is refreshed
     * and the spinner is stopped if sync has finished.
     */
    @Subscribe(priority = 1)
    public void onEvent(SelectionMatcher event) {
        if (PageRegistry.getTab(viewPager.getCurrentItem()) == null) {
            return;
        }

        applyLoadingState(false, false, false, false);

        if (swipeRefreshLayout != null && BackgroundProcsUtil.isSyncFinished()) {
            if (swipeRefreshLayout.isRefreshing()) {
                stopRefreshing();
            }
        }
    }

    @Subscribe(priority = 1)
    public void onEvent(ItemList event) {
        try {
            // getTabPosition throws UnsupportedOperationException when the location tab is not
            // available, in which case the page stays unchanged.
            viewPager.setCurrentItem(PageRegistry.getTabPosition(PageRegistry.locationTab));
        } catch (UnsupportedOperationException e) {
            //do nothing since there is no map tab
        }
    }

    @Subscribe(priority = 1)
    public void onEvent(PageEntry event) {
        try {
            viewPager.setCurrentItem(PageRegistry.getTabPosition(event.page));
        } catch (UnsupportedOperationException e) {
            //do nothing since the requested tab is not available
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first because handleSearchIntent reads the notification id from
        // getIntent().
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.wallpaper_slideshow) {
            Intent intent = new Intent(this, WallpaperSlideshowAppActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_reload) {
            refreshContent(false);
            return true;
        } else if (id == R.id.menu_item_about) {
            new AboutDialog(this);
            return true;
        } else if (id == R.id.menu_item_feedback) {
            sendFeedback();
            return true;
        } else if (id == R.id.menu_item_rating) {
            RatingHelper.openRatingPage(this);
            return true;
        } else if (id == R.id.action_open_external_app) {
            // The external app is started when its package has a launch intent. Otherwise the URL
            // from R.string.external_app_url is opened in a viewer.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.external_app_package_name));
            if (intent != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(getString(R.string.external_app_url)));
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.action_hidden_folders) {
            showHiddenFolders(null);
            return true;
        } else if (id == R.id.action_pro) {
            try {
                purchaseManager.purchase(MainActivity.this);
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
            return true;
        } else if (id == R.id.action_more_apps) {
            openDeveloperPage();
            return true;
        } else if (id == R.id.action_revoke_google_api_permission) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(getString(R.string.revoke_google_api_permission_url)));
                startActivity(intent);
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
            return true;
        }else if (id == R.id.action_logout) {
            logout();
            return true;
        } else if (id == R.id.action_preferences) {
            Intent intent = new Intent(this, PreferencesAppActivity.class);
            startActivity(intent);
            return true;
        }

        // Any item not matched above, including the drawer toggle's home button, falls through to
        // the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int pageScrollState) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The guard runs before the tab check, so currentPage is updated even when the position
        // has no registered tab.
        if (currentPage == position) {
            return;
        } else {
            currentPage = position;
        }

        if (PageRegistry.getTab(viewPager.getCurrentItem()) == null) {
            return;
        }

        setupCameraButton();

        // On a map page, a GPS check is posted after a 1000 ms delay, giving the page time to
        // appear before it reacts.
        if (pagerAdapter.isMapPage(position)) {
            (new Handler()).postDelayed(() -> {
                EventBus.getDefault().post(new GpsCheckEvent());
            }, 1000);
        }

        // A full drawer setup is run on every page change. It reads the pager's current item, not
        // position, and reinstalls the item listener.
        updateDrawerMenu(false);

        // Any multi-select action mode from the previous page is ended.
        SelectionManager.finishActionMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MyApplication.inForeground mirrors whether this activity is between onResume and
        // onPause.
        MyApplication.inForeground = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Success is read from the current permission state, not from grantResults. Code 1 checks
        // storage, code 2 fine location, and any other code counts as success.
        boolean success = requestCode == 1
                ? ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                : requestCode == 2
                ? ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                : true;

        // Code 3 covers both permissions. It runs the storage branch and then the location branch
        // through recursive calls, and then falls to the last else, which passes it on to super.
        if (requestCode == 3) {
            onRequestPermissionsResult(1, permissions, grantResults);
            onRequestPermissionsResult(2, permissions, grantResults);
        }

        if (requestCode == 2) {
            if (success) {
                //reload map only
                EventBus.getDefault().post(new LocationPermissionEvent());
            } else {

                MyApplication.showMessage(
                        getString(R.string.permission_denied),
                        "error");
            }
        } else if (requestCode == 1) {
            if (success) {
                // A storage grant resumes the load that loadMedia stopped for lack of permission.
                startMediaLoad();
            } else {
                MyApplication.showMessage(
                        getString(R.string.permission_denied) + ". " + getString(R.string.permission_needed_external_storage),
                        "error");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;

        if (this.pendingEvent != null) {
            EventBus.getDefault().post(new DataChangedEventCopy(pendingEvent));
            this.pendingEvent = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // Both gates are checked before the key: the skip_prefs_trigger preference mutes all
        // reactions while it is true, and skipPrefsChange mutes just one change.
        if ((Boolean) PreferenceUtils.getPreference(this, "skip_prefs_trigger")) {
            return;
        }

        if (skipPrefsChange) {
            skipPrefsChange = false;
            return;
        }

        boolean bigChange = false;
        switch(key) {
            case "pref_color":
            case "pref_tab_layout":
            case "pref_dark_theme":
                // Theme and tab-layout keys re-apply the theme and recreate the activity, which
                // runs onCreate again with the new style.
                applyTheme(this);
                recreate();
                bigChange = true;
                break;
            case "pref_map_type":
                EventBus.getDefault().post(new MapTypeChangedEvent());
                bigChange = true;
                break;
            case "pref_map_never_cluster_diff_countries":
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, false, false, false, true));
                bigChange = true;
                break;
            case "pref_map_min_rating":
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, false, false, false, true));
                bigChange = true;
                break;

            case "pref_restrict_start_date":
            case "pref_restrict_end_date":
                // A changed start or end date while pref_restrict_date is off only shows a
                // reminder. While it is on, execution falls through into the reload group below.
                if (!(Boolean)PreferenceUtils.getPreference(this, "pref_restrict_date")) {
                    bigChange = true;
                    MyApplication.showMessage(R.string.dont_forget_to_set_the_checkbox, "info");
                    break;
                }

            case "pref_restrict_date":
            case "pref_map_estimated_location":
            case "pref_load_favorites_only":
            case "pref_folder_to_scan":
                bigChange = true;
                // Cancels the current load and clears the item cache, then reloads with the
                // datastore refreshed. cancelLoading can stop the spinner first, which
                // refreshContent checks before starting.
                cancelLoading();
                MediaItemListCache.clear();
                refreshContent(true);
                break;

            case "pref_map_heatmap":
            case "pref_map_items":
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, false, false, false, true));
                bigChange = true;
                break;
            case "pref_map_item_size":
                EventBus.getDefault().post(new MapRefreshEvent());
                bigChange = true;
                break;

            case "pref_folder_view_mode":
                EventBus.getDefault().post(new SortVisibility(false, true, false));
                bigChange = true;
                break;
            case "pref_date_view_mode":
                EventBus.getDefault().post(new SortVisibility(true, false, false));
                bigChange = true;
                break;
            case "pref_rating_view_mode":
                EventBus.getDefault().post(new SortVisibility(false, false, true));
                bigChange = true;
                break;
            case "pref_num_columns":
                EventBus.getDefault().post(new SortVisibility(true, true, true));
                bigChange = true;
                break;
            case "pref_grayscale_mode":
                // Reset so view holders read the grayscale setting again when the pages rebuild.
                BaseMediaViewHolder.grayscaleInitialized = false;
                EventBus.getDefault().post(new SortVisibility(true, true, true));
                bigChange = true;
                break;

            //sort folders
            case "pref_folder_item_sort_order":
            case "pref_folder_item_sort_mode":
            case "pref_folder_sort_order":
            case "pref_folder_compact_view_mode":
                bigChange = true;
                // The folder page's items are dropped before the change event, so the page
                // rebuilds with the new sort or compact mode instead of reusing the old order.
                PageRegistry.folderPage.clearItems();
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, false, true, false, false));
                break;

            //sort dates
            case "pref_date_item_sort_order":
            case "pref_date_item_sort_mode":
            case "pref_date_sort_order":
            case "pref_date_compact_view_mode":
                bigChange = true;
                PageRegistry.datePage.clearItems();
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, true, false, false, false));
                break;

            //group dates
            case "pref_date_group":
                // Changing the date grouping posts the date-page event without clearing that
                // page's items first.
                bigChange = true;
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, true, false, false, false));
                break;

            //sort ratings
            case "pref_rating_item_sort_mode":
            case "pref_rating_item_sort_order":
            case "pref_rating_sort_order":
            case "pref_rating_compact_view_mode":
                bigChange = true;
                PageRegistry.ratingPage.clearItems();
                EventBus.getDefault().post(new DataChangedEventCopy(false,false, false, false, true, false));
                break;

            case "pref_hide_fabs2":
                bigChange = true;
                setupCameraButton();
                break;

            case "pref_confirm_delete":
            case "pref_show_photo_stream":
                bigChange = true;
                EventBus.getDefault().post(new OverviewChangedEvent());
                break;
            default:
                break;
        }

        // Only recognised keys re-sync the drawer checkmarks. Unknown keys fall into default and
        // change nothing.
        if (bigChange) {
            updateDrawerMenu(true);
        }
    }

    public boolean isStoragePermissionMissing() {
        // Only WRITE_EXTERNAL_STORAGE is checked. loadMedia treats a missing grant as a reason to
        // request it before loading.
        return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public final void sendFeedback() {
        String feedbackSubject = FeedbackHelper.feedbackSubject(this);
        // ACTION_SENDTO with a mailto URI to R.string.mail limits the chooser to email apps. The
        // subject comes from FeedbackHelper.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.mail), null));

        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
        startActivity(Intent.createChooser(selectorIntent, getResources().getString(R.string.action_feedback)));
    }

    public final void updateLoadingState() {
        // Recomputes the header with no task flagged, leaving the choice to
        // BackgroundProcsUtil.canExit.
        applyLoadingState(false, false, false, false);
    }

    /**
     * updating tab layout (icons)
     */
    public final void updateTabLayout() {
        Boolean useIcons = PreferenceUtils.getPreference(this, "pref_tab_layout").equals("icon");
        if (useIcons){
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                PageRegistry.Tab tab = PageRegistry.getTab(i);
                if (tab != null) {
                    // getIconRes gives a theme attribute, which is resolved against the current
                    // theme, so the icon follows the active style. The TypedArray is recycled
                    // whether or not a drawable was found. Tabs with no registered entry keep no
                    // icon.
                    TypedArray attributes = obtainStyledAttributes(new int[]{tab.getIconRes()});

                    Drawable drawable = attributes.getDrawable(0);
                    if (drawable != null) {
                        TabLayout.Tab tabView = tabLayout.getTabAt(i);
                        if (tabView != null) {
                            tabView.setIcon(drawable);
                        }
                    }
                    attributes.recycle();
                }
            }
        } else {
            // Text tabs are centred instead of filling the strip.
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }
    }
    public void startRefreshing() {
        if (swipeRefreshLayout != null) {
            // Posted to the UI thread because task callbacks and event handlers can call this from
            // other threads. On the UI thread it runs at once.
            runOnUiThread(() -> swipeRefreshLayout.setRefreshing(true));
        }
    }

    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            // The spinner is hidden only after BackgroundProcsUtil.isSyncFinished() reports true.
            // Otherwise the call does nothing and the spinner keeps showing.
            if (BackgroundProcsUtil.isSyncFinished()) {
                runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    }
}
