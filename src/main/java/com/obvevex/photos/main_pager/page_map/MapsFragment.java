/*
 * Shows one page's media items on a Google map. Items are grouped into clusters whose marker icons
 * are photo thumbnails, with an optional rating-weighted heatmap and buttons for unlocated items,
 * the list of visible items, resetting the zoom, the current location and saving a screenshot.
 * Once getMapAsync in onCreateView delivers the map, refreshClusters splits the page's items into
 * groups, either one per country or a single group, and gives each group its own ClusterManager
 * and MarkerRenderer pair, then fits the camera. Each time the camera goes idle, every renderer
 * refills its manager with only the items in view and rebuilds its heatmap on the single heatmap
 * thread. EventBus events trigger rebuilds, map type changes and item opening, and clicks fill
 * mapDataHolder and pass that page's id to DetailsAppActivity or SubsetLauncher.
 */
package com.obvevex.photos.main_pager.page_map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.google.maps.android.ui.IconGenerator;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.billing.InAppPurchaseHelper;
import app.glide.fallback.FallbackErrorListener;
import app.media.rating.RatingPicker;
import app.data.sort.PageRegistry;
import app.details.DetailsAdapter;
import app.gallery.target.DrawableTarget;
import app.gallery.target.MarkerImageTarget;
import app.model.GpsCheckEvent;
import app.model.ItemList;
import app.model.LoadFlag;
import app.model.LocationPermissionEvent;
import app.model.MapRefreshEvent;
import app.model.MapTypeChangedEvent;
import app.model.MediaEntry;
import app.model.OverviewChangedEvent;
import app.model.SelectionMatcher;
import app.model.ThumbnailFlag;
import app.model.event.DataChangedEventCopy;
import app.photostream.PhotoStreamPolicy;
import app.prefs.PreferenceUtils;
import app.subset.SubsetLauncher;
import app.ui.HostedFragment;
import app.ui.ItemClusterAlgorithm;
import app.util.CalendarUtils;
import app.util.DateFormatter;
import app.util.GpsChecker;
import app.util.ImageSaver;
import app.util.MapBoundsUtil;
import app.util.MediaItemTarget;
import app.util.SettingsLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Of the four listener interfaces, only the item click and cluster click handlers do anything.
 * Both info window handlers are empty.
 */
public class MapsFragment extends HostedFragment implements ClusterManager.OnClusterClickListener<MediaItem>, ClusterManager.OnClusterItemClickListener<MediaItem>, ClusterManager.OnClusterInfoWindowClickListener<MediaItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MediaItem> {

    /**
     * One manager per group built by refreshClusters, null until the first refresh. Entry i
     * belongs with clusterRenderers entry i, and the camera-idle listener relies on that pairing
     * through indexOf.
     */
    public ArrayList<ClusterManager<MediaItem>> clusterManagers = null;
    /**
     * Renderers in the same order as clusterManagers. Each one holds the full item list and the
     * heatmap of its group.
     */
    public ArrayList<MarkerRenderer> clusterRenderers = null;
    /**
     * Set in onCreate to half the custom_cluster_size dimension, with thumbnailHeight equal to it.
     * It is the decode size for marker thumbnails in both the Picasso and the Glide path.
     */
    public int thumbnailWidth;
    public int thumbnailHeight;
    /**
     * clusterSize is static, so all instances share it, and every onCreate sets it again. maxWidth
     * and maxHeight are the pixel size that fitViewToBounds stretches the map view toward before a
     * screenshot.
     */
    public static int clusterSize, maxWidth = 3840, maxHeight = 2160;
    /**
     * Null until the getMapAsync callback runs, which is why the event handlers check it before
     * touching the map.
     */
    public GoogleMap googleMap;
    public FallbackErrorListener fallbackErrorListener;
    public RequestManager requestManager;
    public Boolean isMainView;
    /**
     * The page that clicks fill with the items to open. onCreate picks subsetPage in the main view
     * and subsetDetailsPage otherwise.
     */
    public PageRegistry.PageDefinition mapDataHolder;
    /**
     * The page whose items are drawn, looked up in onCreate by the dataHolderId argument.
     */
    public PageRegistry.PageDefinition dataHolder;
    /**
     * Counts the refreshClusters runs that found at least one located item. The camera is fitted
     * automatically only on the first of them, so later refreshes leave the user's view alone.
     */
    public int boundsFitCount = 0;
    public SupportMapFragment mapFragment;
    public View mView;
    public Button screenShareButton,zoomToCurrentPositionButton, resetZoomButton, indexButton, unknownLocationsButton;
    public RecyclerView overviewRecyclerView;
    public TextView filterTextView;
    /**
     * True while the map view is stretched for a screenshot. isInBounds then accepts every
     * position, so every marker loads its thumbnail for the picture.
     */
    public Boolean isAnimating = false;
    // heatmaps are built one after another, in the order the view asked for them
    public static final ExecutorService heatmapThread = Executors.newSingleThreadExecutor();

    /**
     * Draws one group's clusters and single items as bitmap icons. It sets a placeholder first and
     * loads a thumbnail once the marker exists. It also owns the heatmap overlay of its group. The
     * list passed in is the whole group, and updateVisibleItems copies only the visible part of it
     * into the cluster manager.
     */
    public class MarkerRenderer extends DefaultClusterRenderer<MediaItem> {

        // one heatmap per group: a shared one showed only the last group's items
        public HeatmapTileProvider heatmapTileProvider = null;
        /**
         * The overlay currently on the map for this group. It is replaced when the data changes
         * and removed and set to null when the heatmap is off or has no data in view.
         */
        public TileOverlay heatmapOverlay = null;
        // the latest heatmap update: the overlay of an older one is not added
        public volatile int heatmapRequest = 0;
        public final ArrayList<Object> pendingTags = new ArrayList<>();
        /**
         * The group's full list as handed in by refreshClusters. It is not changed here and is the
         * source that every updateVisibleItems call filters.
         */
        public final CopyOnWriteArrayList<MediaItem> items;
        public final ClusterManager<MediaItem> itemClusterer;
        /**
         * Content view of itemIconHolder, so whatever it shows becomes the bitmap returned by
         * makeIcon.
         */
        public final ImageView itemImage;
        /**
         * Content view of clusterIconHolder. applyPlaceholder empties it before calling makeIcon,
         * which gives new markers a blank frame.
         */
        public final ImageView clusterImage;
        final public IconGenerator itemIconHolder;
        final public IconGenerator clusterIconHolder;

        /**
         * clusterSize must already be set by onCreate, because it sizes the cluster view here.
         * Single items use the map_cluster_item layout, and clusters use a padded ImageView.
         */
        public MarkerRenderer(ClusterManager<MediaItem> clusterer, CopyOnWriteArrayList<MediaItem> items) {
            super(host, googleMap, clusterer);
            itemIconHolder = new IconGenerator(host);
            clusterIconHolder = new IconGenerator(host);
            this.itemClusterer = clusterer;
            this.items = items;

            //items

            View view = host.getLayoutInflater().inflate(R.layout.map_cluster_item, null);
            itemImage = view.findViewById(R.id.image);
            itemIconHolder.setContentView(view);

            //clusters

            clusterImage = new ImageView(host);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(clusterSize, clusterSize);
            clusterImage.setLayoutParams(p);
            int padding = (int) getResources().getDimension(R.dimen.custom_cluster_padding);
            clusterImage.setPadding(padding, padding, padding, padding);

            clusterIconHolder.setContentView(clusterImage);

            //item size

            int itemSize = Math.round(host.getResources().getDimension(R.dimen.custom_cluster_size));

            // Only the exact value LARGE doubles both views. For example, a custom_cluster_size of
            // 60 px gives 120 by 120 px icons, and any other value keeps the default sizes.
            if(((String) PreferenceUtils.getPreference(host, "pref_map_item_size")).equals("LARGE")) {
                itemImage.setLayoutParams(new ConstraintLayout.LayoutParams(itemSize * 2, itemSize * 2));
                clusterImage.setLayoutParams(new FrameLayout.LayoutParams(itemSize * 2, itemSize * 2));
            }

        }

        /**
         * Refills the cluster manager with the group's items whose position lies inside bounds, or
         * with all of them while isAnimating, and then reclusters. With pref_map_items off, the
         * manager stays empty but the heatmap is still fed, so only the heatmap shows. The heatmap
         * gets the same positions and is built off the UI thread.
         */
        public void updateVisibleItems(LatLngBounds bounds) {

            // Both preferences are read on every call, so a changed setting takes effect at the
            // next camera idle.
            Boolean heatmap = (Boolean) PreferenceUtils.getPreference(host, "pref_map_heatmap");
            Boolean showItems = (Boolean) PreferenceUtils.getPreference(host, "pref_map_items");

            ArrayList<WeightedLatLng> heatmapData = null;

            if(heatmap) {
                heatmapData = new ArrayList<>();
            }

            // Clearing first makes the manager hold exactly the visible set. Items that left the
            // view lose their markers when cluster() runs.
            itemClusterer.clearItems();

            for(MediaItem item : items) {
                LatLng pos = item.getPosition();
                if(pos != null && isInBounds(pos, bounds)) {
                    if(showItems) {
                        itemClusterer.addItem(item);
                    }

                    if(heatmapData != null) {
                        try {
                            Short r = item.getRating();
                            // The weight is the rating minus 3, with a floor of 1. Ratings of 4 or
                            // less and unrated items weigh 1, a rating of 5 weighs 2 and a rating
                            // of 6 weighs 3.
                            double rating = r != null ? r - 3 : 1.0f;
                            rating = Math.max(rating, 1);
                            heatmapData.add(new WeightedLatLng(pos, rating));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Recomputes the clusters. The renderer callbacks below then place markers and start
            // thumbnail loads.
            itemClusterer.cluster();

            ArrayList<WeightedLatLng> finalHeatmapData = heatmapData;
            // Each call takes a new request number. The UI-thread steps compare it with the
            // current value, so a slower, older build never adds its overlay after a newer one.
            // refreshClusters also raises the number to cancel pending builds of renderers it
            // discards.
            int request = ++heatmapRequest;

            if(finalHeatmapData != null && finalHeatmapData.size() > 0) {
                // The single-thread executor runs these builds one at a time, in the order they
                // were submitted.
                heatmapThread.execute(() -> {
                    try {
                        // With a provider and an overlay already present, the new data goes into
                        // the same provider and the overlay is removed and added again, so the map
                        // asks for tiles built from the new data.
                        if (heatmapTileProvider != null && heatmapOverlay != null) {
                            heatmapTileProvider.setWeightedData(finalHeatmapData);
                            host.runOnUiThread(() -> {
                                try {
                                    if (request != heatmapRequest) {
                                        return;
                                    }
                                    heatmapOverlay.remove();
                                    heatmapOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapTileProvider));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // Reached on the first build for this group, or after the overlay was
                            // dropped because nothing was in view. In both cases a new provider is
                            // built from the weighted data.
                            heatmapTileProvider = new HeatmapTileProvider.Builder()
                                    .weightedData(finalHeatmapData)
                                    .build();
                            host.runOnUiThread(() -> {
                                try {
                                    if (request != heatmapRequest) {
                                        return;
                                    }
                                    heatmapOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapTileProvider));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            else {
                // The heatmap is off or nothing is in view, so the group's overlay is removed. The
                // request number was already raised, so any queued build for older data skips
                // adding its overlay.
                try {
                    if (heatmapOverlay != null) {
                        heatmapOverlay.remove();
                        heatmapOverlay = null;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Called once the marker exists, so getMarker in loadThumbnail can find it. Until the
         * thumbnail arrives, the marker keeps the placeholder set just before it was drawn.
         */
        @Override
        public void onClusterItemRendered(MediaItem item, Marker marker) {
            loadThumbnail(null, item);
        }

        @Override
        public void onBeforeClusterItemRendered(MediaItem item, MarkerOptions holder) {
            applyPlaceholder(holder);
        }

        /**
         * Does nothing while the fragment is not added. Otherwise it renders the emptied cluster
         * view into a bitmap and sets it as the new marker's icon, and failures there are only
         * printed.
         */
        public final void applyPlaceholder(MarkerOptions holder) {
            if(!isAdded()) {
                return;
            }

            //load icon
            clusterImage.setImageDrawable(null);
            Bitmap icon = clusterIconHolder.makeIcon();
            try {
                holder.icon(BitmapDescriptorFactory.fromBitmap(icon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts an asynchronous thumbnail load for one item or one cluster and draws it into the
         * marker through a target that also carries the count text: the count is 1 when cluster is
         * null and the cluster size otherwise. The key is the thumb URI followed by the count. For
         * example, a cluster of 7 whose thumb URI ends in /a gives a key ending in /a7. A marker
         * whose tag already reads as that key is left alone, while a cluster that grew gets a new
         * load.
         */
        public final void loadThumbnail(Cluster<MediaItem> cluster, MediaItem item) {
            if(!isAdded()) {
                return;
            }

            //load thumbnail
            final int count = cluster == null ? 1 : cluster.getSize();
            // getMarker returns null when the renderer has no marker for this item or cluster, and
            // then nothing is loaded.
            Marker marker = cluster == null ? getMarker(item) :  getMarker(cluster);
            if(marker == null) {
                return;
            }
            Uri thumbUri = item.getThumbUri();
            String countStr = String.valueOf(count);
            String tag = thumbUri.toString() + countStr;
            Object currentTag = marker.getTag();
            if (currentTag != null && currentTag.toString().equals(tag)) {
                return;
            }

            // A null bounds argument means the current visible region, and the check is always
            // true while isAnimating. Markers outside the view get no thumbnail until a later
            // render.
            if (!isInBounds(marker.getPosition(), null)) {
                return;
            }

            try {
                // Items that carry their own Picasso instance load through it, and all others go
                // through Glide's requestManager.
                Picasso p = item.getPicasso();
                if(p != null) {
                    RequestCreator c = p.load(item.getThumbUri());

                    // NO_STORE keeps the many marker thumbnails out of Picasso's memory cache.
                    // Because width and height are equal, the resize with centerCrop gives square
                    // icons.
                    c.memoryPolicy(MemoryPolicy.NO_STORE);
                    c.resize(thumbnailWidth, thumbnailHeight);
                    c.centerCrop();

                    if(!MyApplication.isLocalDataProvider) {
                        // Picasso uses request tags to pause or cancel groups of requests. Here
                        // the title serves as the tag, and only for providers that are not local.
                        c.tag(item.getTitle());
                    }

                    MarkerImageTarget t = new MarkerImageTarget(this, cluster, countStr, marker, tag);

                    // Picasso keeps only a weak reference to its Target, so storing the target on
                    // the marker keeps it alive until the image arrives.
                    marker.setTag(t);

                    c.into(t);
                }
                else {
                    DrawableTarget t;
                    // These options become defaults on requestManager, which every later load made
                    // through it also receives: no memory cache, centerCrop and the thumbnail
                    // size.
                    RequestBuilder<Drawable> c = requestManager
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .override(thumbnailWidth, thumbnailHeight))
                            .load(!MyApplication.isLocalDataProvider ? new MediaItemTarget(item, thumbUri, item.getTitle()) :thumbUri);

                    // Local providers first show a copy of the same URI at 20 percent size. Remote
                    // providers first show a load of the item's thumbnail through MediaItemTarget
                    // and report errors to fallbackErrorListener.
                    if(MyApplication.isLocalDataProvider) {
                        c = c.thumbnail(0.2f);
                        t = new DrawableTarget(this, cluster, countStr, marker, tag);
                    }
                    else {
                        c = c.thumbnail(requestManager.load(new MediaItemTarget(item, item.getThumbUri(), item.getTitle())));
                        c = c.listener(fallbackErrorListener);
                        t = new DrawableTarget(this, cluster, countStr, marker, tag);
                    }

                    c.into(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A cluster marker shows the thumbnail of the item that RatingPicker.pickTopRated chooses
         * from a copy of the cluster's items, with the cluster size as the count.
         */
        @Override
        public void onClusterRendered(Cluster<MediaItem> cluster, Marker marker) {
            CopyOnWriteArrayList<MediaItem> cItems = new CopyOnWriteArrayList<>(cluster.getItems());
            MediaItem loadItem;

            loadItem = RatingPicker.pickTopRated(cItems);

            loadThumbnail(cluster, loadItem);
        }

        /**
         * Goes through the same render path, so an updated cluster still gets a thumbnail icon,
         * and loadThumbnail skips the load when the marker's tag already matches.
         */
        @Override
        protected void onClusterUpdated(Cluster<MediaItem> cluster, Marker marker) {
            onClusterRendered(cluster, marker); // maps-utils 2.2.0 would reset the thumbnail to its default icon
        }

        /**
         * New cluster markers get the same blank placeholder as single items.
         */
        @Override
        public void onBeforeClusterRendered(Cluster<MediaItem> cluster, MarkerOptions holder) {
            applyPlaceholder(holder);
        }

        /**
         * A group of 2 is drawn as one cluster marker with count 2 and opens through
         * onClusterClick. A group of 1 gets an item marker and opens through onClusterItemClick.
         */
        @Override
        public boolean shouldRenderAsCluster(Cluster cluster) {
            // Only groups of more than one item are drawn as clusters.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Tests pos against bounds, or against the current visible region when bounds is null, in
     * which case googleMap must not be null. While isAnimating every position counts as inside,
     * which lets the stretched screenshot view load all markers.
     */
    public final Boolean isInBounds(LatLng pos, LatLngBounds bounds) {
        LatLngBounds targetBounds = bounds != null ? bounds : googleMap.getProjection().getVisibleRegion().latLngBounds;

        return isAnimating || targetBounds.contains(pos);
    }

    /**
     * Closes the waiting dialog, shows a progress dialog the user cannot cancel and asks the map
     * for a bitmap. The file is named Snapshot_ plus the formatted date and time, with every / and
     * : replaced by - so the name holds no path or time separators. Whether saving works or fails,
     * the finally block restores the margins and camera and closes the progress dialog.
     */
    public final void takeScreenshot(DialogInterface screenshotDialog, View mapFragmentContainer, LatLngBounds.Builder builder, int count) {
        if(screenshotDialog != null) {
            screenshotDialog.dismiss();
        }

        // The last argument is false, so the dialog cannot be cancelled and the user cannot leave
        // the stretched map before resetMargins runs.
        ProgressDialog progressDialog = ProgressDialog.show(host, host.getString(R.string.loading), "Please wait. Taking and saving screenshot...", true, false);

        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    String dateTimeStr = DateFormatter.formatDateTime(host, CalendarUtils.now(), true);
                    String name = "Snapshot_" + dateTimeStr.replaceAll("[/:]", "-") + ".png";

                    ImageSaver.saveBitmapAndShowSnackbar(host, mapFragmentContainer, snapshot, name);
                } catch (Exception e) {
                    MyApplication.handleException(e);
                } finally {
                    try {
                        resetMargins(mapFragmentContainer, builder, count);
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        MyApplication.handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Stretches the map view toward maxWidth by maxHeight by giving it equal negative margins on
     * both sides, then moves the camera without animation to fit the items into that size. For
     * example, a 1080 by 2000 px view gets margins of -1380 and -80, so the camera fits into 3840
     * by 2160. A side already at or above its maximum gets no margin.
     */
    public final void fitViewToBounds(View view, LatLngBounds.Builder builder, int count) {
        // The cast requires the map view's parent to be a ConstraintLayout. The screenshot
        // button's handler catches a failure here and calls resetMargins.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        isAnimating = true;

        int width = view.getWidth();
        int height = view.getHeight();
        int widthDiff = maxWidth - width;
        int heightDiff = maxHeight - height;

        int xMargin = widthDiff > 0 ? widthDiff / 2 : 0;
        int yMargin = heightDiff > 0 ? heightDiff / 2 : 0;

        xMargin = -(xMargin);
        yMargin = -(yMargin);

        params.setMargins(xMargin, yMargin, xMargin, yMargin);
        view.setLayoutParams(params);

        // The stretched size is passed explicitly because getWidth and getHeight keep the old size
        // until the next layout pass.
        animateToBounds(builder, count, false, width + 2 * (-xMargin), height + 2 * (-yMargin));
    }


    /**
     * Uses the map view's size, and falls back to the screen's pixel size when the view is missing
     * or not yet laid out and reports 0. This way the camera can be fitted even before layout.
     */
    public final void fitBounds(LatLngBounds.Builder builder, int count, Boolean animate) {
        int width = 0;
        int height = 0;

        View view = mapFragment.getView();

        if(view != null) {
            width = view.getWidth();
        }

        if(width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }

        if(view != null) {
            height = view.getHeight();
        }

        if(height <= 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }


        animateToBounds(builder, count, animate, width, height);
    }

    /**
     * When count is 0 or builder is null, it only shows details_not_found, since build() on an
     * empty LatLngBounds.Builder throws. The padding is 100 px in the main view and 300 px in
     * others. animate chooses animateCamera over moveCamera, and camera errors are printed and
     * ignored.
     */
    public final void animateToBounds(LatLngBounds.Builder builder, int count, Boolean animate, int width, int height) {
        if (count > 0 && builder != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    width,
                    height,
                    isMainView ? 100 : 300);
            try {
                if (animate) {
                    googleMap.animateCamera(cu);
                } else {
                    googleMap.moveCamera(cu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            MyApplication.showMessage(R.string.details_not_found, "error");
        }
    }

    /**
     * Puts only the clicked item into mapDataHolder, so openItems takes its single-item path and
     * opens details at that item. Returning true marks the click as handled.
     */
    @Override
    public boolean onClusterItemClick(MediaItem item) {

        mapDataHolder.setSortMode(MediaItemSorter.SortMode.DATE);
        mapDataHolder.setItems(new CopyOnWriteArrayList<MediaItem>() {{ add(item); }});
        openItems(false, mapDataHolder, null);

        return true;
    }

    /**
     * Puts the cluster's items into mapDataHolder in the order getItems returns them, sorts by
     * DATE and opens them. Without a purchase, a cluster larger than the
     * trial_version_map_click_items_limit_number resource is cut to its first items after a
     * message: with a limit of 50, a cluster of 80 opens 50.
     */
    @Override
    public boolean onClusterClick(Cluster<MediaItem> cluster) {
        mapDataHolder.setSortMode(MediaItemSorter.SortMode.DATE);

        Collection<MediaItem> subItems = cluster.getItems();
        int limit = host.getResources().getInteger(R.integer.trial_version_map_click_items_limit_number);

        if(!InAppPurchaseHelper.purchased && subItems.size() > limit) {
            MyApplication.showMessage(String.format(getString(R.string.trial_version_item_limit_s), limit), "info");
            mapDataHolder.setItems(new CopyOnWriteArrayList<>(new ArrayList<>(subItems).subList(0, limit)));
        }
        else {
            mapDataHolder.setItems(new CopyOnWriteArrayList<>(subItems));
        }

        openItems(false, mapDataHolder, null);

        return true;
    }

    // Info window clicks need no handling.
    @Override
    public void onClusterInfoWindowClick(Cluster<MediaItem> cluster) {
    }

    @Override
    public void onClusterItemInfoWindowClick(MediaItem item) {
    }

    /**
     * Same as the four-argument form with hidden set to false.
     */
    public final boolean openItems(Boolean fit, PageRegistry.PageDefinition itemsPage, MediaItem item) {
        return openItems(fit, itemsPage, item, false);
    }

    /**
     * The next screen receives only the page id, not the items. With one item, details open at
     * that item. With several items and a given item, details open at its index, or at 0 if it is
     * absent. With several items and no given item, the camera zooms to them when
     * pref_open_zoom_switch is on and fit is false. Otherwise the main view launches a hidden or
     * normal subset map and other views open details at 0.
     */
    public final boolean openItems(Boolean fit, PageRegistry.PageDefinition itemsPage, MediaItem item, boolean hidden) {
        CopyOnWriteArrayList<MediaItem> items = itemsPage.getItems();
        // With nothing to open it returns true, the same value every path returns.
        if (items == null || items.size() == 0) {
            return true;
        }
        try {
            Intent intent;

            if (items.size() == 1) {
                item = items.get(0);
                intent = new Intent(host, DetailsAppActivity.class);
                intent.putExtra("dataHolderId", itemsPage.getId());
                intent.putExtra("initPosition", items.indexOf(item));
                host.startActivity(intent);
            } else {
                if (item != null) {
                    intent = new Intent(host, DetailsAppActivity.class);
                    intent.putExtra("dataHolderId", itemsPage.getId());
                    intent.putExtra("initPosition", Math.max(0, items.indexOf(item)));
                    host.startActivity(intent);
                } else {

                    if(((Boolean) PreferenceUtils.getPreference(host, "pref_open_zoom_switch")) && !fit) {
                        // zoom to the items instead of opening them

                        onEvent(new ItemList(items));

                        return true;
                    }

                    if (isMainView) {

                        if(hidden) {
                            SubsetLauncher.launchHiddenMap(host, itemsPage.getId());
                        }
                        else {
                            SubsetLauncher.launch(host, itemsPage.getId());
                        }

                        return true;
                    } else {
                        intent = new Intent(host, DetailsAppActivity.class);
                        intent.putExtra("dataHolderId", itemsPage.getId());
                        intent.putExtra("initPosition", 0);
                        host.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
        return true;
    }

    /**
     * Undoes fitViewToBounds. It zeroes the margins, drops any pending map-loaded callback and
     * clears isAnimating, then refits the camera to the items without animation.
     */
    public final void resetMargins(View mapFragmentContainer, LatLngBounds.Builder builder, int count) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mapFragmentContainer.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mapFragmentContainer.setLayoutParams(params);

        googleMap.setOnMapLoadedCallback(null);
        isAnimating = false;

        fitBounds(builder, count, false);
    }

    /**
     * Handles back presses for the location tab, whose back handler onCreateView points at this
     * fragment in the main view. It returns true only after it has started an animated fit to all
     * located items of PageRegistry.locationPage, and only when at least one of them lies outside
     * the current view. It returns false with no map, at exactly the maximum zoom, when all items
     * are visible or when the fit throws, so the back press is passed on.
     */
    @Keep
    public Boolean handleBackButton() {
        if(googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();

            float maxZoomLevel = googleMap.getMaxZoomLevel();

            if(position.zoom == maxZoomLevel) {
                return false;
            }

            int count = 0;
            CopyOnWriteArrayList<MediaItem> items = PageRegistry.locationPage.getItems();

            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            boolean outOfView = false;

            // Every located item goes into the builder, not just the hidden ones, so the fit
            // covers the whole set.
            for (MediaItem item : items) {
                LatLng pos = item.getPosition();

                if (pos != null) {
                    if(!isInBounds(pos, bounds)) {
                        outOfView = true;
                    }

                    builder.include(pos);
                    count++;
                }
            }

            if(outOfView) {
                try {
                    fitBounds(builder, count, true);

                    return true;
                } catch (Exception e) {
                    MyApplication.handleException(e);
                }
            }
        }
        return false;
    }

    /**
     * Reads the arguments, sizes the thumbnails and creates the Glide manager and error listener
     * before any view exists, because renderers built later read them. Without arguments,
     * dataHolder, isMainView and mapDataHolder stay null. Registers for EventBus events, and
     * onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();

        if (args != null) {
            dataHolder = PageRegistry.getPage(args.getInt("dataHolderId"));
            isMainView = args.getBoolean("isMainView");
            mapDataHolder = isMainView ? PageRegistry.subsetPage : PageRegistry.subsetDetailsPage;
        }

        clusterSize = (int) getResources().getDimension(R.dimen.custom_cluster_size);
        // Half the cluster dimension: a 120 px dimension gives 60 by 60 px decodes.
        thumbnailHeight = thumbnailWidth = Math.round(host.getResources().getDimension(R.dimen.custom_cluster_size)) / 2;

        requestManager = Glide.with(host);
        fallbackErrorListener = new FallbackErrorListener(host, false, thumbnailWidth, thumbnailHeight, true, 300);

        try {
            // Initializes the Maps SDK so BitmapDescriptorFactory can be used. Failures are
            // reported and the fragment carries on.
            MapsInitializer.initialize(host);
        } catch (Exception e) {
            MyApplication.handleException(e);
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the layout, binds the views and asks for the map asynchronously. Everything that
     * needs googleMap runs in that callback: the click listener, the location button, the map type
     * and finally the clusters.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.map, container, false);

        if (isMainView) {
            // Only the main view takes the location tab's back presses, which go to
            // handleBackButton.
            PageRegistry.locationTab.getBackHandler().setTarget(this);
        }

        FragmentManager fm = getChildFragmentManager();
        // The map fragment comes from the inflated layout, so it is found by id in the child
        // fragment manager rather than created here.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        overviewRecyclerView = mView.findViewById(R.id.overviewRecyclerView);
        screenShareButton = mView.findViewById(R.id.screen_share_button);
        zoomToCurrentPositionButton = mView.findViewById(R.id.zoom_to_current_position_permission_button);
        resetZoomButton = mView.findViewById(R.id.reset_zoom_button);
        indexButton = mView.findViewById(R.id.button_index);
        unknownLocationsButton = mView.findViewById(R.id.unknown_locations_button);
        filterTextView = mView.findViewById(R.id.filter_text_view);

        // The button's tag holds the unlocated items set by refreshClusters. A null tag means
        // none, so the click does nothing. fit is true so openItems skips the zoom preference, and
        // hidden is true so the main view launches the hidden subset map.
        unknownLocationsButton.setOnClickListener(v -> {
            try {
                CopyOnWriteArrayList<MediaItem> missingLocationItems = (CopyOnWriteArrayList<MediaItem>) v.getTag();

                if(missingLocationItems != null) {
                    mapDataHolder.setSortMode(MediaItemSorter.SortMode.DATE);
                    mapDataHolder.setItems(missingLocationItems);

                    openItems(true, mapDataHolder, null, true);
                }
            }
            catch (Exception e) {
                MyApplication.handleException(e);
            }
        });

        // The lambda's parameter hides the field, so it is stored in the field first, because
        // every later step reads this.googleMap.
        mapFragment.getMapAsync(googleMap -> {
            this.googleMap = googleMap;

            setupMapClickListener();

            updateLocationButton();

            applyMapType();

            refreshClusters();
        });

        return mView;
    }

    /**
     * Unregisters from EventBus so no handler runs on a destroyed fragment, drops the unlocated
     * list held in the button's tag and stops the error listener.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if(unknownLocationsButton != null) {
            unknownLocationsButton.setTag(null);
        }

        fallbackErrorListener.stop();
        super.onDestroy();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(DataChangedEventCopy e) {
        // Outside the main view the rating is -1, so only location changes cause a rebuild there.
        short rating = isMainView ? (short) PreferenceUtils.getPreference(host, "pref_map_min_rating") : -1;

        // A location change, or a rating change while a minimum rating filters the main view, can
        // change which items appear, so the clusters are rebuilt once the map exists. Any other
        // change in one-map mode only reposts a SelectionMatcher for the location page.
        if(e.isLocationChange() || (e.isRelevantTo(PageRegistry.ratingPage) && rating > 0)) {
            if(googleMap != null) {
                refreshClusters();
            }
        }
        else if(getResources().getBoolean(R.bool.only_one_map_mode)) {
            EventBus.getDefault().post(new SelectionMatcher(PageRegistry.locationPage));
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(ThumbnailFlag ev) {

        if(!isAdded())  {
            return;
        }

        if(googleMap != null) {
            // Rebuilds only when pref_map_never_cluster_diff_countries is on, the mode in which
            // each item's country name decides its group.
            if ((Boolean) PreferenceUtils.getPreference(host, "pref_map_never_cluster_diff_countries")) {
                refreshClusters();
            }
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(MapRefreshEvent ev) {
        // Ignored before the map is ready. The getMapAsync callback then performs the first
        // refresh itself.
        if(googleMap != null) {
            refreshClusters();
        }
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(LocationPermissionEvent ev) {
        // Checks the permission again, so the my-location layer turns on and the request button
        // hides once access is granted.
        if(googleMap != null) {
            updateLocationButton();
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(MapTypeChangedEvent ev) {
        // applyMapType returns early on its own when the map is not ready.
        applyMapType();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(MediaEntry ev) {
        // Only MAP events are handled here, the key updateOverview gives its DetailsAdapter. All
        // items go into mapDataHolder with DATE sort, and details open at the chosen item, or at 0
        // if it is not among them.
        String tag = ev.key;
        if (!tag.equals("MAP")) {
            return;
        }

        mapDataHolder.setSortMode(MediaItemSorter.SortMode.DATE);
        mapDataHolder.setItems(PageRegistry.allItems);

        openItems(true, mapDataHolder, ev.item);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(LoadFlag ev) {

        if(!isAdded())  {
            return;
        }

        if(googleMap == null) {
            return;
        }

        // The rebuild happens only while a minimum rating filters the main view. Without a filter,
        // this event changes nothing.
        short rating = isMainView ?(short) PreferenceUtils.getPreference(host, "pref_map_min_rating") : -1;

        if(rating > 0) {
            refreshClusters();
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(OverviewChangedEvent ev) {
        updateOverview();
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(ItemList ev) {
        // Fits the camera with animation to the event's located items and leaves out items without
        // a position. If none remain, animateToBounds shows details_not_found. openItems calls
        // this handler directly for the zoom preference.
        if(googleMap == null) {
            return;
        }

        int count = 0;
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MediaItem item : ev.items) {
                LatLng pos = item.getPosition();
                if (pos != null) {
                    builder.include(pos);
                    count++;
                }
            }
            fitBounds(builder, count, true);
        }
        catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onEvent(GpsCheckEvent ev) {
        GpsChecker.checkGps(host, mView);
    }

    /**
     * Returns a new list with at most the first 20 entries of PageRegistry.allItems, so later
     * changes to allItems do not reach the overview page. An empty allItems gives an empty list.
     */
    public final CopyOnWriteArrayList<MediaItem> firstItems() {
        CopyOnWriteArrayList<MediaItem> all = PageRegistry.allItems;
        return new CopyOnWriteArrayList<>(all.subList(0, Math.min(20, all.size())));
    }

    /**
     * Shows a horizontal strip of the first items only in the main view with show_overview_in_map
     * set, and only when PhotoStreamPolicy allows it. In every other case, and on any error, the
     * strip is hidden. The first call creates the adapter on overviewPage, and later calls refill
     * that page and notify the adapter, each after a 1500 ms delay.
     */
    public final void updateOverview() {
        if (!isMainView || !getResources().getBoolean(R.bool.show_overview_in_map))
        {
            overviewRecyclerView.setVisibility(View.GONE);
            return;
        }

        try {
            if (PhotoStreamPolicy.shouldShowPhotoStream(host)) {

                overviewRecyclerView.setVisibility(View.VISIBLE);

                if(overviewRecyclerView.getAdapter() == null) {
                    PageRegistry.PageDefinition page = PageRegistry.overviewPage;
                    page.setItems(firstItems());

                    DetailsAdapter adapter = new DetailsAdapter(host, page, "MAP");

                    overviewRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
                    overviewRecyclerView.setLayoutManager(llm);

                    Handler handler = new Handler();
                    handler.postDelayed(() -> overviewRecyclerView.setAdapter(adapter), 1500);
                }
                else {
                    PageRegistry.overviewPage.setItems(firstItems());

                    Handler handler = new Handler();
                    handler.postDelayed(() -> overviewRecyclerView.getAdapter().notifyDataSetChanged(), 1500);
                }

            } else {
                overviewRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            overviewRecyclerView.setVisibility(View.GONE);
        }
    }

    public final void setupMapClickListener() {
        if(googleMap == null) {
            return;
        }

        // A tap on the map, outside any marker, zooms in one level without animation.
        googleMap.setOnMapClickListener(latLng -> googleMap.moveCamera(CameraUpdateFactory.zoomIn()));
    }

    /**
     * Rebuilds the whole map state from dataHolder. It filters by minimum rating, groups the
     * located items and collects the unlocated ones, then replaces every manager and renderer. It
     * also rewires the camera and marker listeners, sets up the buttons and renders what is in
     * view. googleMap must not be null.
     */
    public final void refreshClusters() {
        int unlocatedCount = 0;
        CopyOnWriteArrayList<MediaItem> unlocatedItems = new CopyOnWriteArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng position;
        int count = 0;
        // Only the main view filters by pref_map_min_rating, and elsewhere -1 switches the filter
        // off.
        short rating = isMainView ? (short) PreferenceUtils.getPreference(host, "pref_map_min_rating") : -1;

        if(rating > 0) {
            filterTextView.setText(String.format("%s: %d", host.getString(R.string.pref_map_min_rating), rating));
        }
        else {
            filterTextView.setText("");
        }

        HashMap<String, CopyOnWriteArrayList<MediaItem>> map = new HashMap<>();
        Boolean showLocateButton = false;

        // Each country name gets its own group, so a cluster never mixes items of two countries.
        // Items with no country name share the group keyed by the empty string.
        if((Boolean) PreferenceUtils.getPreference(host, "pref_map_never_cluster_diff_countries")) {

            for (MediaItem item : dataHolder.getItems()) {
                Short itemRating = item.getRating();
                // An item passes when its rating is at least the minimum. With a minimum of 3,
                // ratings 3 and 5 pass, while 2 and unrated items are skipped. Skipped items count
                // as neither located nor unlocated.
                if(rating > 0 && (itemRating == null || rating > itemRating)) {
                    continue;
                }

                position = item.getPosition();
                if (position != null) {
                    String countryName = item.getCountryName();

                    if(countryName == null) {
                        countryName = "";
                    }

                    if(!map.containsKey(countryName)) {
                        CopyOnWriteArrayList<MediaItem> list = new CopyOnWriteArrayList<>();
                        list.add(item);
                        map.put(countryName, list);
                    }
                    else {
                        map.get(countryName).add(item);
                    }

                    builder.include(position);
                    count++;
                } else {
                    unlocatedItems.add(item);

                    // The count on the unknown-locations button turns bold once any unlocated item
                    // can store EXIF data.
                    if(!showLocateButton && item.canStoreExif()) {
                        showLocateButton = true;
                    }
                }
            }
        }
        else {
            CopyOnWriteArrayList<MediaItem> list = new CopyOnWriteArrayList<>();
            // _ALL is only a map key. In this mode every located item goes into this one group.
            map.put("_ALL", list);

            for (MediaItem item : dataHolder.getItems()) {

                if(item == null) {
                    continue;
                }

                Short itemRating = item.getRating();
                if(rating > 0 && (itemRating == null || rating > itemRating)) {
                    continue;
                }

                position = item.getPosition();
                if (position != null) {
                    list.add(item);
                    builder.include(position);
                    count++;
                } else {
                    unlocatedItems.add(item);

                    if(!showLocateButton && item.canStoreExif()) {
                        showLocateButton = true;
                    }
                }
            }
        }

        // Counts the items that passed the rating filter but have no position, which the
        // unknown-locations button shows below.
        unlocatedCount = unlocatedItems.size();

        // The old managers are emptied and reclustered before they are dropped, so their markers
        // leave the map.
        if(clusterManagers != null) {
            for(ClusterManager clusterer : clusterManagers) {
                clusterer.clearItems();
                clusterer.cluster();
            }

            clusterManagers.clear();
        }
        else {
            clusterManagers = new ArrayList<>();
        }

        if(clusterRenderers != null) {
            // Raising heatmapRequest makes any queued build of an old renderer skip adding its
            // overlay. The current overlay is removed too, so no heatmap of a discarded group
            // stays drawn.
            for (MarkerRenderer r : clusterRenderers) { r.heatmapRequest++; if (r.heatmapOverlay != null) r.heatmapOverlay.remove(); }
            clusterRenderers.clear();
        }
        else {
            clusterRenderers = new ArrayList<>();
        }

        MarkerManager markerManager = new MarkerManager(googleMap); // shared: maps-utils 2.2.0 hands the map's marker clicks to the last manager made
        for(String key : map.keySet()) {
            CopyOnWriteArrayList<MediaItem> items = map.get(key);
            // Each group gets its own manager, algorithm and renderer. The renderer receives the
            // whole group list, while the manager starts empty and is filled by
            // updateVisibleItems.
            ClusterManager<MediaItem> clusterer = new ClusterManager<>(host, googleMap, markerManager);

            // The decorator caches clustering results and also computes the zoom levels next to
            // the current one in the background.
            PreCachingAlgorithmDecorator<MediaItem> algorithm = new PreCachingAlgorithmDecorator<>(new ItemClusterAlgorithm<>());

            clusterer.setAlgorithm(algorithm);
            clusterManagers.add(clusterer);

            clusterer.setOnClusterItemClickListener(this);
            clusterer.setOnClusterClickListener(this);

            MarkerRenderer markerRenderer = new MarkerRenderer(clusterer, items);

            clusterer.setRenderer(markerRenderer);
            clusterRenderers.add(markerRenderer);
        }

        googleMap.setOnMarkerClickListener(marker -> {
            // The shared marker manager hands the click to the cluster manager whose marker it is.
            markerManager.onMarkerClick(marker);
            // Returning true consumes every marker click, so the map neither centers on the marker
            // nor opens an info window.
            return true;
        });

        // re-render the visible items once the camera stops
        googleMap.setOnCameraIdleListener(() -> {
            // The idle listener filters against the exact visible region, while the first render
            // below uses adjusted bounds.
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            for (ClusterManager<MediaItem> clusterer : clusterManagers) {
                // indexOf finds each manager's renderer at the same position, since the loop above
                // fills both lists together.
                clusterRenderers.get(clusterManagers.indexOf(clusterer)).updateVisibleItems(bounds);
            }
        });

        // zoom to fit all items

        final int finalCount = count;

        // count is the number of located items that passed the filter. With none, the reset and
        // index buttons hide and the camera stays where it is.
        if(count > 0) {
            resetZoomButton.setVisibility(View.VISIBLE);

            // The listener keeps this refresh's builder, so it fits to the items of the latest
            // refresh.
            resetZoomButton.setOnClickListener(v -> {

                try {
                    fitBounds(builder, finalCount, true);
                } catch (Exception e) {
                    MyApplication.handleException(e);
                }
            });

            // The automatic fit happens only on the first refresh with items and is animated only
            // in the main view, which is also the only view that reports its errors. The counter
            // below rises either way.
            if(boundsFitCount == 0) {
                try {
                    fitBounds(builder, count, isMainView);
                } catch (Exception e) {
                    if(isMainView) {
                        MyApplication.handleException(e);
                    }
                }
            }
            boundsFitCount++;

            indexButton.setVisibility(View.VISIBLE);
            // Opens the items now in view, filtered by pref_map_min_rating read straight from the
            // preference, also outside the main view. The sort is DATE in one-map mode without the
            // overview and COUNTRY otherwise. fit is true so openItems skips the zoom preference.
            indexButton.setOnClickListener(v -> {
                try {
                    short minRating = (short) PreferenceUtils.getPreference(host, "pref_map_min_rating");

                    CopyOnWriteArrayList<MediaItem> items = dataHolder.getItems();

                    if(getResources().getBoolean(R.bool.only_one_map_mode) && !getResources().getBoolean(R.bool.show_overview_in_map)) {
                        mapDataHolder.setSortMode(MediaItemSorter.SortMode.DATE);
                    }
                    else {
                        mapDataHolder.setSortMode(MediaItemSorter.SortMode.COUNTRY);
                    }

                    LatLngBounds visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                    CopyOnWriteArrayList<MediaItem> visibleItems = new CopyOnWriteArrayList<>();

                    for (MediaItem item : items) {

                        if(item == null) {
                            continue;
                        }

                        Short itemRating = item.getRating();

                        if(minRating > 0 && (itemRating == null || minRating > itemRating)) {
                            continue;
                        }

                        LatLng pos = item.getPosition();

                        // isInBounds also accepts every item while isAnimating.
                        if (pos != null && isInBounds(pos, visibleBounds)) {
                            visibleItems.add(item);
                        }
                    }

                    mapDataHolder.setItems(visibleItems);

                    openItems(true, mapDataHolder, null, true);
                }
                catch (Exception e) {
                    MyApplication.handleException(e);
                }
            });
        }
        else {
            resetZoomButton.setVisibility(View.GONE);
            indexButton.setVisibility(View.GONE);
        }

        // jump to current location

        zoomToCurrentPositionButton.setOnClickListener(v -> ActivityCompat.requestPermissions(host, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2));

        // show unlocated items button

        if(unlocatedCount > 0) {
            // The button shows the number of unlocated items, for example 12.
            String text = String.valueOf(unlocatedCount);

            if(showLocateButton) {
                SpannableStringBuilder str = new SpannableStringBuilder(text);
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                unknownLocationsButton.setText(str);
            }
            else {
                unknownLocationsButton.setText(text);
            }

            // The list travels on the button's tag, and its click listener in onCreateView reads
            // it back. The tag is cleared when there are none, so an old list cannot be opened.
            unknownLocationsButton.setTag(unlocatedItems);
            unknownLocationsButton.setVisibility(View.VISIBLE);
        }
        else {
            unknownLocationsButton.setTag(null);
            unknownLocationsButton.setVisibility(View.GONE);
        }

        // render markers

        {
            // The overview is refreshed together with the markers on every rebuild.
            updateOverview();

            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            // The first render uses the visible region adjusted by MapBoundsUtil.expandBounds with
            // -0.5, not the exact region the idle listener uses.
            bounds = MapBoundsUtil.expandBounds(bounds, -0.5);

            for (ClusterManager<MediaItem> clusterer : clusterManagers) {
                clusterRenderers.get(clusterManagers.indexOf(clusterer)).updateVisibleItems(bounds);
            }
        }

        // In one-map mode, every rebuild posts a SelectionMatcher for the location page.
        if(getResources().getBoolean(R.bool.only_one_map_mode)) {
            EventBus.getDefault().post(new SelectionMatcher(PageRegistry.locationPage));
        }

        // Without write permission, it opens the app settings. Otherwise it shows a cancelable
        // loading dialog, registers a map-loaded callback and stretches the view. The shot is
        // taken when the map has loaded the stretched area or when the user cancels the dialog,
        // whichever comes first. Both paths clear the callback.
        screenShareButton.setOnClickListener(v -> {

            if (ContextCompat.checkSelfPermission(host, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                MyApplication.showMessage(getString(R.string.permission_needed_external_storage), "error");
                SettingsLauncher.openAppSettings(host);
                return;
            }

            if (mapFragment == null) {
                return;
            }

            View mapFragmentContainer = mapFragment.getView();

            if (mapFragmentContainer == null) {
                return;
            }

            try {

                DialogInterface.OnCancelListener listener = dialog -> {

                    googleMap.setOnMapLoadedCallback(null);

                    try {
                        takeScreenshot(dialog, mapFragmentContainer, builder, finalCount);
                    } catch (Exception e) {
                        MyApplication.handleException(e);
                    }
                };

                ProgressDialog progressDialog = ProgressDialog.show(host, host.getString(R.string.loading), "Loading map details...", true, true, listener);

                // Registered before fitViewToBounds, so the load that follows the camera move is
                // not missed.
                googleMap.setOnMapLoadedCallback(() -> takeScreenshot(progressDialog, mapFragmentContainer, builder, finalCount));

                fitViewToBounds(mapFragmentContainer, builder, finalCount);
            } catch (Exception e) {
                // On failure, the normal view size and camera are restored before the error is
                // reported.
                try {
                    resetMargins(mapFragmentContainer, builder, finalCount);
                } catch (Exception el) {
                    el.printStackTrace();
                }

                MyApplication.handleException(e);
            }
        });
    }

    /**
     * The map's own my-location button always stays off. With fine location granted, the
     * my-location layer is enabled and the app's request button becomes INVISIBLE, keeping its
     * space. Without it, the button shows so the user can ask for permission.
     */
    public final void updateLocationButton() {
        if (googleMap == null) {
            return;
        }

        UiSettings uiSettings = googleMap.getUiSettings();

        uiSettings.setMyLocationButtonEnabled(false);

        if (ContextCompat.checkSelfPermission(host, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

            zoomToCurrentPositionButton.setVisibility(View.INVISIBLE);
            googleMap.setMyLocationEnabled(true);

        } else {
            zoomToCurrentPositionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the pref_map_type string into a map type and style. Theme uses normal tiles with the
     * dark or light raw style according to pref_dark_theme, and MIDNIGHT_COMMANDER uses normal
     * tiles with its raw style. NORMAL and any unknown value get plain normal tiles.
     */
    public final void applyMapType()
    {
        if (googleMap == null) {
            return;
        }

        String prefMapType = (String) PreferenceUtils.getPreference(host, "pref_map_type");

        switch (prefMapType)
        {
            case "Theme":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(host, ((Boolean) PreferenceUtils.getPreference(host, "pref_dark_theme")).booleanValue()
                        ?
                        R.raw.dark_simple_map_style
                        :
                        R.raw.simple_map_style));
                break;
            case "SATELLITE":
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                // The style is cleared for the other types so a style from an earlier Theme or
                // MIDNIGHT_COMMANDER choice does not remain.
                googleMap.setMapStyle(null);
                break;
            case "TERRAIN":
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                googleMap.setMapStyle(null);
                break;
            case "HYBRID":
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                googleMap.setMapStyle(null);
                break;
            case "MIDNIGHT_COMMANDER":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(host, R.raw.midnight_commander));
                break;
            case "NORMAL":
            default:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMapStyle(null);
        }
    }
}
