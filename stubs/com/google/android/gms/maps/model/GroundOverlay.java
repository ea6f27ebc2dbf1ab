// Stand-in for com.google.android.gms.maps.model.GroundOverlay (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final Collection<Object> owner;
    private volatile boolean visible;

    /** Stand-in constructor (not the real API), used by the stand-in GoogleMap.addGroundOverlay. */
    public GroundOverlay(Collection<Object> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.visible = options.isVisible();
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
