package app.slideshow;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAlarm;

/**
 * Receives the image Glide loaded for the wallpaper and hands it on to be set.
 * currentIndex and totalCount are null when a single image is set as wallpaper.
 */
public class WallpaperLoadCallback extends SimpleTarget<Drawable> {

    public final Context context;
    public final WallpaperManager wallpaperManager;
    public final String mediaPath;
    public final String currentIndex;
    public final String totalCount;

    public WallpaperLoadCallback(Context context, WallpaperManager wallpaperManager, String mediaPath, String currentIndex, String totalCount) {
        this.context = context;
        this.wallpaperManager = wallpaperManager;
        this.mediaPath = mediaPath;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        WallpaperSlideshowAlarm.applyWallpaper(context, wallpaperManager, resource, mediaPath, currentIndex, totalCount);
    }
}
