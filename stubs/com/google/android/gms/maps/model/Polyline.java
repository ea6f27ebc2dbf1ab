// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Unlike the real Polyline, which has no public constructor, this one keeps only visibility,
 * clickability and z-index.
 */
public final class Polyline {
    private final Collection<Object> owner;
    private volatile boolean visible;
    private volatile boolean clickable;
    private volatile float zIndex;

    /** Stand-in constructor (not the real API), used by the stand-in GoogleMap.addPolyline. */
    public Polyline(Collection<Object> owner, PolylineOptions options) {
        this.owner = owner;
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
        this.zIndex = options.getZIndex();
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

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}
