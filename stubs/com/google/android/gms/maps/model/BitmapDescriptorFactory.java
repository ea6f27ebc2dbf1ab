// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Needs no prior map initialisation, unlike the real factory.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, Float.NaN);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
