// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a marker image,
// kept as a drawable resource id and decoded when the marker is added to a map.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Fails when the resource is not a bitmap image (an XML drawable, for example). */
    public Bitmap decode(Resources resources) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Marker icon resource 0x" + Integer.toHexString(resourceId)
                    + " does not decode as a bitmap");
        }
        return bitmap;
    }
}
