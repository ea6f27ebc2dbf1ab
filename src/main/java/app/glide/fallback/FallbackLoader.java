package app.glide.fallback;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.main.MainActivity;
import app.util.MediaItemTarget;
import app.util.MediaPage;

import d.d.a.d_2;
import d.d.a.i_2;
import d.d.a.h.a.h_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FallbackLoader {

    public static void loadItem(WeakReference<Activity> activityRef, MediaItem item, h_2 target, boolean fullSize, boolean centerCrop, Integer width, Integer height) {

        new Thread(() -> {
            Uri fallbackUri = item.getThumbUri(); // Bad luck, thumbnails is what we have. Try to glide what we got...
            MainActivity instance = MainActivity.instance;
            boolean isFullQuality = false;

            if (instance != null) {

                try {
                    MediaPage page;


                    page = instance.toMediaPage(item);

                    if (page != null) {
                        item.setUri(page.uri);
                        item.setThumbUri(page.thumbUri);

                        fallbackUri = fullSize ? page.uri : page.thumbUri;

                        isFullQuality = fullSize;
                    }
                } catch (Exception ex) {
                    Log.d("Glide Fallback", "Error");
                }
            }

            Uri finalFallbackUri = fallbackUri;
            boolean finalIsFullQuality = isFullQuality;
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {

                i_2 request = d_2
                        .e(MyApplication.getContext())
                        .a(new d.d.a.h.h_2().a(true))
                        .a(new MediaItemTarget(
                                item,
                                finalFallbackUri,
                                item.getTitle()+(finalIsFullQuality ? " (full)" : "")
                        ));

                if (width != null && height != null) {
                    request = (i_2) request.b(width, height);
                }

                if (centerCrop) {
                    ((i_2) request.b()).a(target);
                } else {
                    request.a(target);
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
            if (MainActivity.instance == null) {
                return;
            }

            ArrayList<MediaPage> mediaPages = null;

            try {
                ArrayList<MediaItem> items = new ArrayList<>();
                for (FallbackRequest request : requests) {
                    items.add(request.item);
                }
                mediaPages = MainActivity.instance.toMediaPages(items);
            } catch (Exception ex) {
                Log.d("Glide Fallback", "Error");
                ex.printStackTrace();
                return;
            }

            int index = -1;
            for (FallbackRequest request : requests) {
                index++;
                Uri fallbackUri = request.item.getThumbUri(); // Bad luck, thumbnails is what we have. Try to glide what we got...
                boolean isFullQuality = false;

                if (mediaPages != null) {
                    MediaPage page = mediaPages.get(index);

                    if (page == null) {
                        continue;
                    }

                    request.item.setUri(page.uri);
                    request.item.setThumbUri(page.thumbUri);

                    fallbackUri = fullSize ? page.uri : page.thumbUri;
                    isFullQuality = fullSize;
                }

                Uri finalFallbackUri = fallbackUri;
                boolean finalIsFullQuality = isFullQuality;
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {

                    i_2 glideRequest = d_2
                            .e(MyApplication.getContext())
                            .a(new d.d.a.h.h_2().a(true))
                            .a(new MediaItemTarget(
                                    request.item,
                                    finalFallbackUri,
                                    request.item.getTitle()+(finalIsFullQuality ? " (full)" : "")
                            ));

                    if (width != null && height != null) {
                        glideRequest = (i_2) glideRequest.b(width, height);
                    }

                    if (centerCrop) {
                        ((i_2) glideRequest.b()).a(request.target);
                    } else {
                        glideRequest.a(request.target);
                    }
                });
            }
        }).start();
    }

}
