// Stand-in for com.google.android.gms.maps.model.PatternItem (play-services-maps, left out of the build).
// android-maps-utils only names the type (element of stroke-pattern lists).
package com.google.android.gms.maps.model;

public class PatternItem {
    public PatternItem() {
    }
}
