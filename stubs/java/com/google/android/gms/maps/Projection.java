// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the map's screen
// projection, as a snapshot taken when getProjection was called.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Lacks the screen-point conversions that Maps offers.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
