/*
 * Moves the two corners of a LatLngBounds along their diagonal using spherical geometry on the
 * globe, and rebuilds bounds from the moved points.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.SphericalUtil;

public class MapBoundsUtil {
    
    // Builds new bounds from two points offset from each corner towards the other by half the scaled diagonal.
    public static LatLngBounds expandBounds(LatLngBounds bounds, double factor) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;

        // With a 10 km diagonal and factor 0.2 the distance is 2 km, so each corner moves 1 km
        // toward the other and the new diagonal is about 8 km.
        double distance = SphericalUtil.computeDistanceBetween(northeast, southwest) * factor;
        double heading = SphericalUtil.computeHeading(northeast, southwest);

        LatLng newNortheast = SphericalUtil.computeOffset(northeast, distance / 2, heading);
        double headingNew = SphericalUtil.computeHeading(southwest, northeast);

        LatLng newSouthwest = SphericalUtil.computeOffset(southwest, distance / 2, headingNew);

        // The builder forms the smallest box holding both points, so the result does not depend on
        // which point ends up more northerly.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(newNortheast);
        builder.include(newSouthwest);

        return builder.build();
    }
    
}
