// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, left out of the build).
// Web-mercator geometry with 256 px tiles: at zoom z the world is 256 * 2^z px wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only zoomIn and newLatLngBounds are offered here; the real factory also has newLatLng,
 * newLatLngZoom, zoomTo, zoomOut, scrollBy and newCameraPosition.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((current, maxZoom) -> new CameraPosition(current.target,
                Math.min(current.zoom + 1f, maxZoom), current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, maxZoom) -> {
            int innerWidth = width - 2 * padding;
            int innerHeight = height - 2 * padding;
            if (innerWidth <= 0 || innerHeight <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): "
                        + "View size is too small after padding is applied.");
            }
            double west = bounds.southwest.longitude;
            double spanX = bounds.northeast.longitude - west;
            if (spanX < 0) {
                spanX += 360.0;
            }
            spanX /= 360.0;
            double northY = Projection.worldY(bounds.northeast.latitude);
            double southY = Projection.worldY(bounds.southwest.latitude);
            double spanY = southY - northY;

            double zoomX = log2(innerWidth / (Projection.TILE_SIZE * spanX));
            double zoomY = log2(innerHeight / (Projection.TILE_SIZE * spanY));
            double zoom = Math.max(0.0, Math.min(Math.min(zoomX, zoomY), maxZoom));

            LatLng center = new LatLng(Projection.latitudeOf((northY + southY) / 2), west + spanX * 360.0 / 2);
            return new CameraPosition(center, (float) zoom, 0f, 0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
