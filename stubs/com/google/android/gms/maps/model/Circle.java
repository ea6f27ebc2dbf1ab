// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Object> owner;
    private volatile boolean visible = true;

    /** Stand-in constructor (not the real API), used by the stand-in GoogleMap.addCircle. */
    public Circle(Collection<Object> owner) {
        this.owner = owner;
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
