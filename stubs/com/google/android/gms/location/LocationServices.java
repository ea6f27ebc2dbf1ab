/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location, which the build leaves out):
 * hands out the FusedLocationProviderClient stand-in, which asks Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
