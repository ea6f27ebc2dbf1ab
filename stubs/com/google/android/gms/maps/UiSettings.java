// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, left out of the build).
package com.google.android.gms.maps;

public final class UiSettings {
    private volatile boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
