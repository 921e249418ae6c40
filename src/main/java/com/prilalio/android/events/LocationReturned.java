/*
 * Event that carries a single Location in an immutable public field.
 */
package com.prilalio.android.events;

import com.prilalio.android.dao.Location;

public class LocationReturned {
    public final Location location;

    public LocationReturned(Location location) {
        this.location = location;
    }
}
