// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, left out of the build).
// Opaque to callers, as in the real class; here it holds the move that GoogleMap.moveCamera/animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, float maxZoom);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
