package photos.media.drive.load;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.data.pair.StringPair;
import app.data.sort.PageRegistry;
import app.cache.db.CountriesStore;
import app.glide.fallback.AutoReloadHelper;
import app.glide.fallback.BooleanCallback;
import app.glide.fallback.ItemBatch;
import app.glide.fallback.MediaIndex;
import app.glide.fallback.ProgressCallback;
import app.prefs.PreferenceUtils;
import app.util.CalendarUtils;
import app.util.DateRange;
import app.util.DateRestrictions;
import app.util.MediaPage;
import app.main.media.ItemLimitTask;
import app.main.media.EstimatedLocationHelper;
import app.main.media.MediaItemListCache;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleDriveLoadingTask extends ItemLimitTask {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static { dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC")); } // Drive reads times without a zone as UTC
    public BooleanCallback callback;
    public ProgressCallback progressCallback;
    public List<StringPair> folders;
    public Drive drive;
    public boolean sharedListChanged = false;

    public EstimatedLocationHelper locationHelper;
    public boolean fullReload;
    public boolean silent;
    public GoogleDriveLoadingTask(BooleanCallback callback, ProgressCallback progressCallback, Drive drive, List<StringPair> folders, boolean silent, boolean fullReload) {
        this.callback = callback;
        this.progressCallback = progressCallback;
        this.drive = drive;
        this.folders = folders;
        this.silent = silent;
        this.fullReload = fullReload;
        locationHelper = new EstimatedLocationHelper(null);
    }

    public static MediaPage fetchThumbnailPage(MediaItem item, Drive drive) throws IOException {
        File file = drive.files().get(item.getKey())
                .setFields("thumbnailLink")
                .execute();
        String thumbnailLink = file.getThumbnailLink();
        return thumbnailPage(thumbnailLink);
    }


    public static MediaPage thumbnailPage(String thumbnailLink) {
        if (thumbnailLink != null) {
            Uri thumbUri = Uri.parse(thumbnailLink);
            Uri fullsizeUri = thumbUri;
            try {
                // Swaps the size suffix after the last "=s" for "=s1500", so "...=s220" becomes
                // "...=s1500" for the full view. If the link has no "=s", substring throws, and
                // both URIs stay the thumbnail link.
                String fullsizeLink = thumbnailLink.substring(0, thumbnailLink.lastIndexOf("=s")) + "=s1500";
                fullsizeUri = Uri.parse(fullsizeLink);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new MediaPage(fullsizeUri, thumbUri);
        } else {
            return null;
        }
    }

    public static ArrayList<StringPair> rootFolders(Drive drive) throws IOException {
        FileList result = drive.files().list()
                .setQ("parents = 'root' AND mimeType = 'application/vnd.google-apps.folder'")
                .setFields("files(id, name)")
                .setSpaces("drive")
                .execute();
        // return root instead, to be loaded recursively
        return new ArrayList<>() {{
            add(new StringPair("root", ""));
        }};
    }

    public static List<StringPair> foldersToScan(Context context, Drive drive) throws IOException {
        String folderName = (String) PreferenceUtils.getPreference(context, "pref_folder_to_scan");
        if (folderName.equals("")) {
            return rootFolders(drive);
        } else {
            // Single quotes are escaped for the Drive query string, so "it's" becomes "it\'s".
            folderName = folderName.replace("'", "\\'");
            FileList result = drive.files().list()
                    .setQ("parents = 'root' AND mimeType = 'application/vnd.google-apps.folder' AND name = '" + folderName + "' AND trashed = false")
                    .setFields("files(id, name)")
                    .setSpaces("drive")
                    .execute();

            List<File> files = result.getFiles();
            // If no folder with that name is at the top level, any folder with that name anywhere
            // is used.
            if (files == null || files.size() == 0) {
                files = drive.files().list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' AND name = '" + folderName + "' AND trashed = false")
                        .setFields("files(id, name)")
                        .setSpaces("drive")
                        .execute().getFiles();
            }
            List<StringPair> result2 = new ArrayList<>();
            for (File file : files)
                result2.add(new StringPair(file.getId(), file.getName()));

            return result2;
        }
    }

    public static boolean isUnrestricted() {
        return DateRestrictions.getRestrictedRange(MyApplication.getInstance()) == null;
    }

    public final ItemBatch loadItems(MediaIndex idx, boolean hasCache) throws IOException {
        Calendar startDateRestriction = null;
        Calendar endDateRestriction = null;
        DateRange restrictedRange = DateRestrictions.getRestrictedRange(MyApplication.getInstance());

        CopyOnWriteArrayList<MediaItem> items;

        // Incremental load: entry 0 of the shared list is taken as the newest item, so only items
        // created from its date on are fetched. The clone keeps the cached items so the result is
        // still the whole list. A user date restriction turns this off.
        if (!fullReload && PageRegistry.allItems.size() > 0 && isUnrestricted()) {
            // load only from the latest date of the local list
            Calendar latestDate = PageRegistry.allItems.get(0).getDateTaken();
            restrictedRange = new DateRange(latestDate);
            items = (CopyOnWriteArrayList<MediaItem>) PageRegistry.allItems.clone();
        } else {
            items = new CopyOnWriteArrayList<>();
        }

        if (restrictedRange != null) {
            // widen the folder range to whole years
            startDateRestriction = (Calendar) restrictedRange.start.clone();
            startDateRestriction.set(Calendar.DAY_OF_YEAR, 1);
            endDateRestriction = (Calendar) restrictedRange.end.clone();
            endDateRestriction.set(Calendar.MONTH, Calendar.DECEMBER);
            endDateRestriction.set(Calendar.DAY_OF_MONTH, 31);
        }

        loadFromFolders(items, hasCache, drive, folders, idx, null, restrictedRange, startDateRestriction, endDateRestriction);
        return new ItemBatch(true, items);
    }

    @Override
    public Boolean doInBackground(MediaItem... mediaItems) {
        Thread.currentThread().setName("MediaLoadingTaskGoogleDrive");
        Log.d("LEVLOG", "MediaLoadingTaskGoogleDrive: Loading...");

        boolean hasCache = false;
        // The disk cache is read only when nothing is in memory yet, so the list shows before the
        // network load.
        if (PageRegistry.allItems.size() == 0) {
            if (!silent) MyApplication.showMessage(MyApplication.getInstance().getString(R.string.loading) + " (cache)", "info");
            CopyOnWriteArrayList<MediaItem> cachedItems = MediaItemListCache.restore();
            if (cachedItems != null && cachedItems.size() > 0) {
                if (!silent) MyApplication.showMessage(cachedItems.size() + " (cache)", "success");
                publishItems(cachedItems);
                hasCache = true;
            } else {
                if (!silent) MyApplication.showMessage("(not yet cached)", "info");
            }
        }
        if (folders != null) {
            try {
                if (!silent)
                    MyApplication.showMessage("Loading requirements...", "info");
                MediaIndex idx = loadRequirements();
                if (!silent) MyApplication.showMessage(MyApplication.getInstance().getString(R.string.loading), "info");
                ItemBatch batch = loadItems(idx, hasCache);
                MyApplication.showMessage("" + batch.items.size(), "success");
                if (batch.changed) {
                    PageRegistry.allItems.clear();
                    PageRegistry.allItems.addAll(batch.items);
                    try {
                        // remove null items
                        PageRegistry.allItems.removeAll(Collections.singleton(null));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    MediaItemListCache.save(PageRegistry.allItems);
                    PageRegistry.clearUnusedPages();
                }
                AutoReloadHelper.saveReloadTimestamp();
                return batch.changed;
            } catch (Exception e) {
                // Cancelling through detach interrupts this thread, and that interrupt is not
                // logged. Any failure still returns true, so the caller refreshes.
                if (!e.toString().contains("thread interrupted")) {
                    MyApplication.logException(e);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        PageRegistry.initialized = true;
        if (progressCallback == null) return;
        // This is a percentage: 250 of 1000 gives 25. publishItems passes size and size, which
        // gives 100.
        int progress = (int) (100.0f * values[0] / values[1]);
        progressCallback.onProgress(null, values[0], values[1], progress);
    }

    @Override
    public void onPostExecute(Boolean shouldRefreshForNewItems) {
        Log.d("LEVLOG", String.format("MediaLoadingTaskGoogleDrive: Loading done. shouldRefreshForNewItems: %s", shouldRefreshForNewItems));
        PageRegistry.initialized = true;
        if (callback == null) return;
        callback.onResult(shouldRefreshForNewItems);
        // Detach runs only after the callback has received the result. It drops both callbacks so
        // they are not called again.
        detach();
    }

    public final void publishItems(CopyOnWriteArrayList<MediaItem> items) {
        PageRegistry.clearUnusedPages();
        // Publishing the shared list itself must skip the clear, or addAll would copy from a list
        // that was just emptied.
        if (items != PageRegistry.allItems) {
            PageRegistry.allItems.clear();
            PageRegistry.allItems.addAll(items);
        }
        int size = items.size();
        publishProgress(size, size);
    }

    public final void detach() {
        cancel(true);
        callback = null;
        progressCallback = null;
    }

    public final MediaIndex loadRequirements() throws InterruptedException {
        Log.d("LEVLOG", "MediaLoadingTaskGoogleDrive: Loading requirements...");
        MediaIndex index = new MediaIndex();
        Thread requirementsThread = new Thread(() -> {
            // The thread is joined at once, so the index is fully filled before it is returned. A
            // cancel during the join throws InterruptedException.
            index.countryNames = CountriesStore.loadAll(MyApplication.getInstance());
            index.hiddenFolders = new HashSet<>((Collection<String>) PreferenceUtils.getPreference(MyApplication.getInstance(), "pref_hidden_folders"));
        });

        requirementsThread.start();
        requirementsThread.join();

        Log.d("LEVLOG", "MediaLoadingTaskGoogleDrive: Loading requirements done");
        return index;
    }

    public CopyOnWriteArrayList<MediaItem> loadFromFolders(CopyOnWriteArrayList<MediaItem> items, boolean hasCache, Drive drive, List<StringPair> folders, MediaIndex idx, String path, DateRange restrictedRange, Calendar startDateRestriction, Calendar endDateRestriction) throws IOException {
        for (StringPair folder : folders) {
            String pageToken = null;
            String folderPath;
            if (path == null) {
                folderPath = folder.second;
            } else {
                folderPath = path + "/" + folder.second;
            }
            // Pages of up to 1000 files are read until Drive returns no nextPageToken.
            do {
                Log.d("LEVLOG", "Loading items of folder " + folder.second + "...");
                String q = "parents = '" + folder.first + "' AND trashed = false";
                if (restrictedRange != null && startDateRestriction != null && endDateRestriction != null) {
                    // items within the range, folders within the whole years of the range
                    q += " and ((createdTime > '" + dateFormat.format(restrictedRange.start.getTime()) + "' and createdTime < '" + dateFormat.format(restrictedRange.end.getTime()) + "')" +
                            " or ( mimeType = 'application/vnd.google-apps.folder' and createdTime > '" + dateFormat.format(startDateRestriction.getTime()) + "' and createdTime < '" + dateFormat.format(endDateRestriction.getTime()) + "'))";
                }

                Log.d("LEVLOG", q);
                Drive.Files.List request = drive.files().list()
                        .setQ(
                                q)
                        .setSpaces("drive")
                        .setFields("files(id, name, size, mimeType, imageMediaMetadata/location, createdTime, thumbnailLink), nextPageToken")
                        .setOrderBy("createdTime desc")
                        .setPageSize(1000);

                if (pageToken != null) {
                    request.setPageToken(pageToken);
                }

                FileList result = request.execute();


                List<File> files = result.getFiles();

                if (files != null) {
                    for (File file : files) {
                        String fmime = file.getMimeType();
                        if (fmime.equals("application/vnd.google-apps.folder")) {
                            // Subfolders are scanned depth-first into the same list, and the path
                            // grows by one name per level.
                            loadFromFolders(items, hasCache, drive, new ArrayList<>() {{
                                add(new StringPair(file.getId(), file.getName()));
                            }}, idx, folderPath, restrictedRange, startDateRestriction, endDateRestriction);
                        } else if (fmime.startsWith("image") || fmime.startsWith("video")) {
                            // Hidden folders are matched by name path, not id. The top folder from
                            // rootFolders has an empty name, so a child "Photos" gets the path
                            // "/Photos". Items are skipped, but subfolders of a hidden folder are
                            // still scanned.
                            if (idx.hiddenFolders.contains(folderPath)) continue; // a hidden folder
                            boolean isImage = fmime.startsWith("image");
                            File.ImageMediaMetadata photoMetadata = file.getImageMediaMetadata();

                            String key = file.getId();
                            String title = file.getName();
                            // 1 for images, 0 for videos
                            byte type = (byte) (isImage ? 1 : 0);
                            // This hash is the key used to look up a cached country name.
                            int hash = MediaItem.calculateHashCode(type, key, title);

                            Calendar created = null;
                            try {
                                // A missing or unreadable createdTime leaves the date null rather
                                // than dropping the item.
                                created = CalendarUtils.fromMillis(file.getCreatedTime().getValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LatLng latLng = null;
                            if (photoMetadata != null)
                                latLng = new LatLng(
                                        photoMetadata.getLocation().getLatitude(),
                                        photoMetadata.getLocation().getLongitude());
                            MediaItem mediaItem = new MediaItem(
                                    key,
                                    title,
                                    null,
                                    type,
                                    false,
                                    folderPath,
                                    created,
                                    file.getSize(),
                                    latLng,
                                    null,
                                    idx.countryNames.get(hash),
                                    null);
                            locationHelper.estimateLocation(mediaItem);

                            MediaPage page;
                            // Files that have no thumbnail link are never listed.
                            if ((page = thumbnailPage(file.getThumbnailLink())) == null)
                                continue;
                            mediaItem.setThumbUri(page.thumbUri);
                            mediaItem.setUri(page.uri);

                            // Duplicates are judged by MediaItem equality. The incremental clone
                            // already holds the newest cached items, and those items come back
                            // again from the date boundary.
                            if (!items.contains(mediaItem))
                                items.add(mediaItem);
                            // Once the item limit is reached, this call stops and returns what it
                            // has so far.
                            if (checkItemLimit(items.size(), true)) return items;


                            int count = items.size();
                            if (!hasCache) {
                                // Without a cache the screen would stay empty, so the list is
                                // published every 500 items.
                                if (count % 500 == 0) {
                                    publishItems(items);
                                }
                            } else {
                                if (count < 500) {
                                    // update uris of already cached items, insert new items before the older ones

                                    int index = -1;
                                    try {
                                        index = PageRegistry.allItems.indexOf(mediaItem);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                    }
                                    if (index >= 0) {
                                        PageRegistry.allItems.get(index).setThumbUri(mediaItem.getThumbUri());
                                        PageRegistry.allItems.get(index).setUri(mediaItem.getUri());
                                    } else {
                                        // With a cache, the first 500 items found go in front of
                                        // the cached ones, in query order (newest first). For
                                        // example, the 3rd item found goes to index 2 if the cache
                                        // does not have it. Items already cached only get fresh
                                        // URIs, because thumbnail links go stale.
                                        PageRegistry.allItems.add(count - 1, mediaItem);
                                        sharedListChanged = true;
                                    }

                                } else if (count == 500) {
                                    // The shared list is published once, at the 500th item, and
                                    // only if something new was inserted. After that, new items
                                    // reach the shared list only through the final copy in
                                    // doInBackground.
                                    if (sharedListChanged)
                                        publishItems(PageRegistry.allItems);
                                }
                            }
                            if (MyApplication.showProgress && count > 0 && count % 500 == 0) {
                                MyApplication.showMessage(MyApplication.getInstance().getString(R.string.loading) + " " + count, "info");
                            }
                        } else {
                            Log.d("MediaLoadingTaskGD", String.format("Unknown mimetype: %s", fmime));
                        }
                    }
                }

                pageToken = result.getNextPageToken();
            }
            while (pageToken != null);
        }
        return items;
    }


}
