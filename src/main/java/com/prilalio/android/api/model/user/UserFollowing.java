/*
 * Holds the rigs and wells a user follows, as sets nested under a following field.
 */
package com.prilalio.android.api.model.user;

import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.Well;

import java.util.Set;

public class UserFollowing {
    public Following following;

    public static class Following {
        public Set<Rig> rigs;
        public Set<Well> wells;
    }
}
