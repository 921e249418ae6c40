// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a marker on a map,
// copied from its options when added. Equality is identity, so it can key a map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike Maps, this is fixed once made, with no setters or remove.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Bitmap icon;

    /** icon is the decoded image, or null for the default marker. */
    public Marker(MarkerOptions options, Bitmap icon) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
