// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, left out of the build).
// A snapshot of the camera and the map view's size taken by GoogleMap.getProjection(); safe to use on any thread.
// Web-mercator geometry with 256 px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double world = TILE_SIZE * Math.pow(2.0, camera.zoom);
        double centerX = (camera.target.longitude + 180.0) / 360.0 * world;
        double centerY = worldY(camera.target.latitude) * world;

        double top = Math.max(0.0, centerY - height / 2.0);
        double bottom = Math.min(world, centerY + height / 2.0);
        double north = latitudeOf(top / world);
        double south = latitudeOf(bottom / world);

        double west;
        double east;
        if (width >= world) {
            west = -180.0;
            east = Math.nextDown(180.0);
        } else {
            west = (centerX - width / 2.0) / world * 360.0 - 180.0;
            east = (centerX + width / 2.0) / world * 360.0 - 180.0;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Latitude to the mercator y of the unit world (0 = north edge, 1 = south edge). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Mercator y of the unit world back to latitude. */
    static double latitudeOf(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
