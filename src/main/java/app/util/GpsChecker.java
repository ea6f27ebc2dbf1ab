/*
 * Checks whether the GPS location provider is on and, when it is known to be off, shows a long
 * Snackbar whose action opens the system location settings. isGpsEnabled returns true or false
 * from LocationManager, or null when the service is unavailable or the check throws. checkGps
 * treats null as unknown and shows nothing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.obvevex.photo_map_for_google_drive.R;

public class GpsChecker {

    public static Boolean isGpsEnabled(Context context) {
        Log.d("LEVLOG", "Checking if GPS is enabled...");
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (enabled)
                    Log.d("LEVLOG", "LocationServices ARE ENABLED");
                else
                    Log.d("LEVLOG", "LocationServices ARTE DISABLED");
                return enabled;
            } else {
                Log.d("LEVLOG", "No location services found!");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void checkGps(Context context, View view) {
        try {
            // Snackbar.make needs a view to attach to, so without one the check is skipped.
            if (view == null) {
                Log.d("LEVLOG", "View is null in function 'checkGPS'");
                return;
            }

            Boolean isLocationEnabled = isGpsEnabled(context);
            // Only an explicit false shows the prompt, so devices without a LocationManager get no
            // message.
            if (isLocationEnabled != null && !isLocationEnabled) {
                Snackbar snackbar = Snackbar.make(view, context.getString(R.string.activate_location_services), Snackbar.LENGTH_LONG);
                snackbar.setAction(context.getString(R.string.action_settings), v -> {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
