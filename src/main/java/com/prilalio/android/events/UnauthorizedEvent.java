/*
 * Event that holds no data; only its type signals an unauthorized response.
 */
package com.prilalio.android.events;

public class UnauthorizedEvent {
    public UnauthorizedEvent() {

    }
}
