/*
 * Event that holds no data; only its type signals that a follow toggle finished.
 */
package com.prilalio.android.events;

public class ToggleFollowCompleted {
    public ToggleFollowCompleted() {

    }
}
