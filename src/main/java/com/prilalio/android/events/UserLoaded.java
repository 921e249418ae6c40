/*
 * Event that holds no data; only its type signals that the user was loaded.
 */
package com.prilalio.android.events;

public class UserLoaded {
    public UserLoaded() {

    }
}
