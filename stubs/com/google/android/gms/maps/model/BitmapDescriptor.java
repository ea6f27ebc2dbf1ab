// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, left out of the build).
// The real class wraps an opaque handle; this one keeps the bitmap (or the default marker's hue) it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Stand-in accessor (not in the real API): the bitmap given to fromBitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in accessor (not in the real API): the hue given to defaultMarker, NaN for a bitmap. */
    public float getHue() {
        return hue;
    }
}
