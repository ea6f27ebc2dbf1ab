/*
 * Rebuilds the shared PageRegistry.allItems list from the device's image and video content
 * providers on an AsyncTask. doInBackground first gathers hidden folders, ratings, country names
 * and keywords in parallel, then runs the image query and the video query, reusing already loaded
 * items that compare equal and building the rest. Only if either pass reports a change is allItems
 * refilled with images followed by videos. Progress is reported per row, and onPostExecute marks
 * the registry initialized, reports the change flag once and drops both listeners.
 */
package app.media.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.cache.db.CountriesStore;
import app.cache.db.KeywordsStore;
import app.cache.db.RatingsStore;
import app.data.sort.PageRegistry;
import app.media.query.BaseMediaQuery;
import app.media.query.image.ImageQuery;
import app.media.query.video.VideoQuery;
import app.glide.fallback.BooleanCallback;
import app.glide.fallback.ItemBatch;
import app.glide.fallback.MediaIndex;
import app.glide.fallback.ProgressCallback;
import app.prefs.PreferenceUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaLoadingTask extends AsyncTask<MediaItem, Integer, Boolean> {
    public BooleanCallback listener;
    public ProgressCallback progressListener;
    /**
     * Media type of the query currently running, read by onProgressUpdate; the video pass
     * overwrites the image value.
     */
    public Byte mediaType;

    /**
     * The context is ignored and no progress listener is set.
     */
    public MediaLoadingTask(Context context, BooleanCallback listener) {
        this(listener, null);
    }

    public MediaLoadingTask(BooleanCallback listener, ProgressCallback progressListener) {
        this.listener = listener;
        this.progressListener = progressListener;
    }

    /**
     * Returns the rows of one query plus a flag that is true when a new item was built or an item
     * of this type loaded before is missing from the batch. absoluteIndexOffset shifts progress so
     * the second query continues the first one's count.
     */
    public final ItemBatch loadFromProvider(BaseMediaQuery baseMediaQuery, int absoluteIndexOffset) {
        boolean result = false;
        mediaType = baseMediaQuery.getMediaType();
        String[] fields = baseMediaQuery.getProjection();
        String selection = baseMediaQuery.getSelection();
        Uri baseUri = baseMediaQuery.getContentUri();
        Cursor cursor = null;

        CopyOnWriteArrayList<MediaItem> newAllItems = new CopyOnWriteArrayList<>();
        try {
            ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
            cursor = contentResolver.query(baseUri, fields, selection, null, "date_added DESC");

            if (cursor == null) {
                MyApplication.showMessage(String.format("load %s: ", baseMediaQuery.getMediaType()) + "Cursor is null!!!", "error");
            } else if (cursor.moveToFirst()) {
                // E.g. 20 videos after 30 images: offset 30 gives size 50 and i runs 30 to 49,
                // then a final (50, 50); the image pass runs 0 to 29, then (30, 30).
                int size = cursor.getCount() + absoluteIndexOffset;
                int i = absoluteIndexOffset - 1;
                do {
                    try {
                        i += 1;
                        publishProgress(i, size);

                        int index = -1;
                        // Lookup relies on MediaItem equality; with an empty registry every row is
                        // built fresh.
                        if (PageRegistry.allItems.size() > 0) {
                            MediaItem m = baseMediaQuery.buildItemFromCursor(cursor);
                            try {
                                index = PageRegistry.allItems.indexOf(m);
                            } catch (ArrayIndexOutOfBoundsException x) {
                                // treated as not yet loaded
                            }
                        }

                        if (index >= 0) {
                            MediaItem alreadyLoadedItem = PageRegistry.allItems.get(index);
                            // Reused items whose folder is in the source's hiddenFolders are
                            // dropped; a null set keeps them all.
                            if (baseMediaQuery.source.hiddenFolders == null || !baseMediaQuery.source.hiddenFolders.contains(alreadyLoadedItem.getFolderName())) {
                                newAllItems.add(alreadyLoadedItem);
                            }
                        } else {
                            MediaItem mediaItem = baseMediaQuery.buildItem(MyApplication.getInstance(), contentResolver, cursor);
                            if (mediaItem != null) {
                                newAllItems.add(mediaItem);
                                // Only newly built items set the flag; a null from buildItem skips
                                // the row.
                                result = true;
                            }
                        }

                    } catch (Exception e) {
                        // A failing row is skipped so the rest of the cursor still loads.
                        e.printStackTrace();
                    }
                }
                while (cursor.moveToNext());
                if (size > 0) publishProgress(size, size);
            }

        } catch (Exception x) {
            MyApplication.handleException(x);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Without new items, a change is detected by removal: e.g. five videos loaded before and
        // one now gone or hidden, the missing one is not in newAllItems and the flag turns true.
        if (!result) {
            synchronized (PageRegistry.allItems) {
                for (MediaItem alreadyLoadedItem : PageRegistry.allItems) {
                    if (alreadyLoadedItem != null && alreadyLoadedItem.getMediaType() != null && alreadyLoadedItem.getMediaType().equals(mediaType) && !newAllItems.contains(alreadyLoadedItem)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return new ItemBatch(result, newAllItems);
    }

    @Override
    public Boolean doInBackground(MediaItem... params) {
        Thread.currentThread().setName("MediaLoadingTaskLocalContentProvider");
        Log.d("LEVLOG", "MediaLoadingTaskLocalContentProvider: Loading...");

        try {
            MediaIndex mediaIndex = loadRequirements();

            ItemBatch ibImage = loadFromProvider(new ImageQuery(mediaIndex), 0);
            ItemBatch ibVideo = loadFromProvider(new VideoQuery(mediaIndex), ibImage.items.size());
            boolean somethingChanged = ibImage.changed || ibVideo.changed;

            if (somethingChanged) {
                // The list is refilled in place rather than replaced, so holders of this reference
                // see the new contents.
                PageRegistry.allItems.clear();
                PageRegistry.allItems.addAll(ibImage.items);
                PageRegistry.allItems.addAll(ibVideo.items);
                try {
                    PageRegistry.allItems.removeAll(Collections.singleton(null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PageRegistry.clearUnusedPages();
            }
            return somethingChanged;

        } catch (Exception e) {
            MyApplication.handleException(e);
            // After an unexpected failure the caller is told that something changed.
            return true;
        }
    }

    public final void cancelLoading() {
        // cancel(true) may interrupt the background thread; clearing the listeners makes
        // onProgressUpdate and onPostExecute return before calling them.
        cancel(true);
        this.listener = null;
        this.progressListener = null;
    }

    @Override
    public void onPostExecute(Boolean somethingChanged) {
        Log.d("LEVLOG", String.format("MediaLoadingTaskLocalContentProvider: Loading done. somethingChanged: %s", somethingChanged));
        PageRegistry.initialized = true;
        if (listener == null) return;
        listener.onResult(somethingChanged);
        // Drops both listeners after the single result, so no later callback reaches them.
        cancelLoading();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressListener == null) return;
        // Percent of rows done, truncated, e.g. 15 of 50 gives 30.
        float progressPercentage = (float) values[0] * 100 / values[1];
        int progressInt = (int) progressPercentage;

        progressListener.onProgress(mediaType, values[0], values[1], progressInt);
    }

    /**
     * Each of the four threads writes a different field of the shared result, and the joins make
     * those writes visible here before it is returned. A thread that fails leaves its field unset
     * without stopping the others. An interrupt while joining propagates to doInBackground.
     */
    public final MediaIndex loadRequirements() throws InterruptedException  {
        Log.d("LEVLOG", "MediaLoadingTaskLocalContentProvider: Loading requirements...");
        MediaIndex result = new MediaIndex();

        final Thread t1 = new Thread(() -> {
            try {
                // The stored preference is copied into a new HashSet; a null or non-collection
                // value fails here and is only logged.
                result.hiddenFolders = new HashSet<>((Collection<String>) PreferenceUtils.getPreference(MyApplication.getInstance(), "pref_hidden_folders"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        final Thread t2 = new Thread(() -> {
            try {
                result.ratings = RatingsStore.loadAll(MyApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        final Thread t3 = new Thread(() -> {
            try {
                result.countryNames = CountriesStore.loadAll(MyApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        final Thread t4 = new Thread(() -> {
            try {
                result.keywords = KeywordsStore.loadAll(MyApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        t1.start();
        t2.start();
        t3.start();
        t4.start();

        t1.join();
        t2.join();
        t3.join();
        t4.join();
        result.storageRoot = Environment.getExternalStorageDirectory();
        Log.d("LEVLOG", "MediaLoadingTaskLocalContentProvider: Loading requirements done");
        return result;
    }
}
