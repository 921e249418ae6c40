/*
 * Maps a substance name to the drawable resource id of its map marker, falling back to the default
 * shape for unknown names.
 */
package com.prilalio.android.maps;

import com.prilalio.android.R;

import java.util.HashMap;
import java.util.Map;

public class SubstanceMapMarker {
    public static int DEFAULT_MARKER_SHAPE = R.drawable.feeds_xs;
    public static int OIL_MARKER_SHAPE = R.drawable.feed_xs;
    public static int GAS_MARKER_SHAPE = R.drawable.location_feed;

    /**
     * The map copies the field values when the class is initialised, so later changes to the
     * static marker fields do not change the lookups.
     */
    private static final Map<String, Integer> substanceMarkers = new HashMap<String, Integer>() {
        {
            put("oil", OIL_MARKER_SHAPE);
            put("gas", GAS_MARKER_SHAPE);
        }
    };

    public static int from(String substance) {
        // The lookup is exact and case-sensitive: "oil" gives the oil shape, while "Oil", null or
        // "water" give the default.
        Integer marker = substanceMarkers.get(substance);
        return marker != null ? marker : DEFAULT_MARKER_SHAPE;
    }
}
