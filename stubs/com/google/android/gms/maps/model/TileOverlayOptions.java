// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

/**
 * Holds only the tile provider, unlike the real options.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
