// Stand-in for com.google.android.gms.maps.model.TileOverlay (play-services-maps, left out of the build).
// remove() takes it off the map that made it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<TileOverlay> owner;
    private final TileProvider tileProvider;

    /** Stand-in constructor (not the real API), used by the stand-in GoogleMap.addTileOverlay. */
    public TileOverlay(Collection<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
    }

    public void remove() {
        owner.remove(this);
    }

    /** Stand-in accessor (not in the real API): the provider the overlay draws its tiles from. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
