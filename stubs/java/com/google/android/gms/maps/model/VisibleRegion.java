// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): the area on screen.
package com.google.android.gms.maps.model;

/**
 * Lacks the four corner points that Maps gives.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
