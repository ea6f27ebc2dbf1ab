/*
 * Sets a Drawable as the system wallpaper on its own thread, then reports success through
 * MyApplication.showMessage. run turns the drawable into a Bitmap, passes it to
 * WallpaperManager.setBitmap, and picks an "n of total" message or a plain one depending on
 * whether both position strings were given. Any exception, including a failing setBitmap or an
 * unparsable index, goes to MyApplication.handleException.
 */
package app.slideshow;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

/**
 * Sets the loaded image as wallpaper, away from the UI thread.
 * currentIndex (0-based) and totalCount are null when a single image is set as wallpaper.
 */
public class WallpaperSetThread extends Thread {

    public final WallpaperManager wallpaperManager;
    public final Drawable resource;
    public final String currentIndex;
    public final String totalCount;
    public final String mediaPath;

    public WallpaperSetThread(WallpaperManager wallpaperManager, Drawable resource, String currentIndex, String totalCount, String mediaPath) {
        this.wallpaperManager = wallpaperManager;
        this.resource = resource;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
        this.mediaPath = mediaPath;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap;
            // A BitmapDrawable already holds its pixels. Any other drawable is drawn at its
            // intrinsic size onto a new ARGB_8888 bitmap.
            if (resource instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) resource).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Without bounds the drawable has an empty rectangle and draws nothing.
                resource.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                resource.draw(canvas);
            }

            Log.d("LEVLOG", String.format("Setting wallpaper: '%s'", mediaPath));
            wallpaperManager.setBitmap(bitmap);

            if (currentIndex != null && totalCount != null) {
                // currentIndex is 0-based text, so it is parsed and shifted by one for display:
                // index "2" with total "10" shows 3 of 10.
                MyApplication.showMessage(MyApplication.getInstance().getString(R.string.wallpaper_set_n_of_total, String.valueOf(Integer.parseInt(currentIndex) + 1), totalCount), "success");
            } else {
                MyApplication.showMessage(MyApplication.getInstance().getString(R.string.wallpaper_set), "success");
            }
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }
}
