package app.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import d.j.e.a.g_2;

public class MapBoundsUtil {
    
    // Builds new bounds from two points offset from each corner towards the other by half the scaled diagonal.
    public static LatLngBounds expandBounds(LatLngBounds bounds, double factor) {
        LatLng southwest = bounds.b;
        LatLng northeast = bounds.a;

        double distance = g_2.b(southwest, northeast) * factor;
        double heading = g_2.c(southwest, northeast);

        LatLng newNortheast = g_2.a(southwest, distance / 2, heading);
        double headingNew = g_2.c(northeast, southwest);

        LatLng newSouthwest = g_2.a(northeast, distance / 2, headingNew);

        LatLngBounds.a_2 builder = LatLngBounds.b();
        builder.a(newNortheast);
        builder.a(newSouthwest);

        return builder.a();
    }
    
}
