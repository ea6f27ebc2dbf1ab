/*
 * Reloads failed media items from background threads. Each item is resolved through
 * MainActivity.instance into a MediaPage, and the page's URIs are written back onto the item. A
 * Glide request for the chosen URI is then built on the referenced activity's UI thread and loaded
 * into the original target. loadItem handles one item; loadItems resolves a whole batch with a
 * single toMediaPages call and matches results to requests by position.
 */
package app.glide.fallback;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.main.MainActivity;
import app.util.MediaItemTarget;
import app.util.MediaPage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FallbackLoader {

    public static void loadItem(WeakReference<Activity> activityRef, MediaItem item, Target target, boolean fullSize, boolean centerCrop, Integer width, Integer height) {

        // The MediaPage lookup runs on a new thread; only the Glide request is posted back to the
        // UI thread.
        new Thread(() -> {
            Uri fallbackUri = item.getThumbUri(); // Bad luck, thumbnails is what we have. Try to glide what we got...
            MainActivity instance = MainActivity.instance;
            boolean isFullQuality = false;

            if (instance != null) {

                try {
                    MediaPage page;


                    // Any exception during resolution is only logged, leaving the thumbnail URI
                    // and non-full quality in place.
                    page = instance.toMediaPage(item);

                    if (page != null) {
                        item.setUri(page.uri);
                        item.setThumbUri(page.thumbUri);

                        // With fullSize the page's full URI is loaded; otherwise its thumbnail
                        // URI. isFullQuality only becomes true when a page was found.
                        fallbackUri = fullSize ? page.uri : page.thumbUri;

                        isFullQuality = fullSize;
                    }
                } catch (Exception ex) {
                    Log.d("Glide Fallback", "Error");
                }
            }

            // The lambda needs effectively final copies of the locals reassigned above.
            Uri finalFallbackUri = fallbackUri;
            boolean finalIsFullQuality = isFullQuality;
            // If the activity has been released, nothing is loaded.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {

                // The request is bound to the application instance rather than the activity, and
                // skips the memory cache. The model is labelled with the item title, plus "
                // (full)" for full-size loads.
                RequestBuilder request = Glide
                        .with(MyApplication.getInstance())
                        .applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true))
                        .load(new MediaItemTarget(
                                item,
                                finalFallbackUri,
                                item.getTitle()+(finalIsFullQuality ? " (full)" : "")
                        ));

                // The size override applies only when both width and height are given; a single
                // dimension is ignored.
                if (width != null && height != null) {
                    request = (RequestBuilder) request.override(width, height);
                }

                if (centerCrop) {
                    ((RequestBuilder) request.centerCrop()).into(target);
                } else {
                    request.into(target);
                }
            });
        }).start();
    }


    public static void loadItems(
            WeakReference<Activity> activityRef,
            ArrayList<FallbackRequest> requests,
            boolean fullSize,
            boolean centerCrop,
            Integer width,
            Integer height
            ) {
        new Thread(() -> {
            // Without MainActivity.instance the whole batch is dropped, whereas loadItem still
            // falls back to the thumbnail in that case.
            if (MainActivity.instance == null) {
                return;
            }

            ArrayList<MediaPage> mediaPages = null;

            try {
                ArrayList<MediaItem> items = new ArrayList<>();
                for (FallbackRequest request : requests) {
                    items.add(request.item);
                }
                // One lookup for the whole batch; any exception aborts the batch and no request is
                // loaded.
                mediaPages = MainActivity.instance.toMediaPages(items);
            } catch (Exception ex) {
                Log.d("Glide Fallback", "Error");
                ex.printStackTrace();
                return;
            }

            // Results are matched by position, so the list from toMediaPages has to follow request
            // order and be at least as long. A null entry leaves that item on its existing
            // thumbnail URI.
            int index = -1;
            for (FallbackRequest request : requests) {
                index++;
                Uri fallbackUri = request.item.getThumbUri(); // Bad luck, thumbnails is what we have. Try to glide what we got...
                boolean isFullQuality = false;

                if (mediaPages != null && mediaPages.get(index) != null) {
                    MediaPage page = mediaPages.get(index);

                    request.item.setUri(page.uri);
                    request.item.setThumbUri(page.thumbUri);

                    fallbackUri = fullSize ? page.uri : page.thumbUri;
                    isFullQuality = fullSize;
                }

                Uri finalFallbackUri = fallbackUri;
                boolean finalIsFullQuality = isFullQuality;
                Activity activity = activityRef.get();
                // A released activity ends the loop, so the remaining requests are skipped.
                if (activity == null) {
                    return;
                }
                // Each request posts its own runnable to the UI thread, with the same options as
                // in loadItem.
                activity.runOnUiThread(() -> {

                    RequestBuilder glideRequest = Glide
                            .with(MyApplication.getInstance())
                            .applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true))
                            .load(new MediaItemTarget(
                                    request.item,
                                    finalFallbackUri,
                                    request.item.getTitle()+(finalIsFullQuality ? " (full)" : "")
                            ));

                    if (width != null && height != null) {
                        glideRequest = (RequestBuilder) glideRequest.override(width, height);
                    }

                    if (centerCrop) {
                        ((RequestBuilder) glideRequest.centerCrop()).into(request.target);
                    } else {
                        glideRequest.into(request.target);
                    }
                });
            }
        }).start();
    }

}
