// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps, left out of the build).
// The stand-in map classes need no initialisation; answers ConnectionResult.SUCCESS (0) like the real one on success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
