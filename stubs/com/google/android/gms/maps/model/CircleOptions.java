// Stand-in for com.google.android.gms.maps.model.CircleOptions (play-services-maps, left out of the build).
// android-maps-utils only passes it through (CircleManager.Collection.addCircle -> GoogleMap.addCircle).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions() {
    }
}
