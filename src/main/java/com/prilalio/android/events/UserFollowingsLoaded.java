/*
 * Event that holds no data; only its type signals that the user's followings were loaded.
 */
package com.prilalio.android.events;

public class UserFollowingsLoaded {

    public UserFollowingsLoaded() {
    }
}
