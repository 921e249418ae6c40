/*
 * Reads the reply to a follow request and reports following only when it succeeded and its action
 * is "Followed Entity".
 */
package com.prilalio.android.api.model;

import com.google.gson.annotations.SerializedName;

public class FollowResult {
    @SerializedName("follow_action")
    String followAction;

    @SerializedName("success")
    boolean success;

    public boolean isFollowing() {
        return success && "Followed Entity".equals(followAction);
    }
}
