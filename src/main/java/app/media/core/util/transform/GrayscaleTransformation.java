/*
 * Removes colour from a bitmap for Glide by drawing it through a zero-saturation colour matrix
 * onto a pooled bitmap of the same size. The fixed ID feeds both the disk cache key and hashCode,
 * and equals treats every instance as equal, so Glide caches and matches all grayscale results
 * under one key.
 */
package app.media.core.util.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

// Glide transformation that draws the image without colour (grayscale thumbnails, subset header image)
public class GrayscaleTransformation extends BitmapTransformation {
    public static final String ID = "app.media.core.util.transform.GrayscaleTransformation";

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The size comes from the source rather than outWidth/outHeight, so the output keeps the
        // input's dimensions, and ARGB_8888 keeps its alpha.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into its gray luminance value.
        matrix.setSaturation(0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
