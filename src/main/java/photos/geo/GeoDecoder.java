/*
 * Turns a map coordinate into country and locality names using the platform Geocoder in the
 * default locale. It asks for a single address and returns null when none comes back or the lookup
 * throws an I/O error. The logging entry point wraps the same lookup and adds a debug line for
 * non-null results.
 */
package photos.geo;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;


import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoDecoder {

    public static String language = Locale.getDefault().getLanguage();
    /**
     * Falls back to "en" only when language is null.
     */
    public static String defaultLanguage = language != null ? language : "en";

    public static Object fallbackDecoder = null;

    public static DecodedLocation decodeLocation(LatLng location) {
        try {
            Geocoder geocoder = new Geocoder(MyApplication.getInstance(), Locale.getDefault());
            // A maximum of 1 result means only the closest address is ever read.
            List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
            if (addressList.size() > 0) {
                String countryName = addressList.get(0).getCountryName();
                String locality = addressList.get(0).getLocality();
                return new DecodedLocation(countryName, locality);
            }
        } catch (IOException e) {
        }

        // Reached on an empty list or an IOException, so callers must handle null.
        return null;
    }

    public static DecodedLocation decodeAndLog(LatLng location) {
        DecodedLocation decodedLocation = decodeLocation(location);
        if(decodedLocation != null) {
            // Country or locality may themselves be null here and would print as "null".
            Log.d("LEVLOG", String.format("Decoded: Country: %s, locality: %s", decodedLocation.country, decodedLocation.locality));
        }
        return decodedLocation;
    }
}
