/*
 * Wraps a single Rig, and through the nested Rigs type a list of rigs that starts empty.
 */
package com.prilalio.android.api.model.rig;

import com.prilalio.android.dao.Rig;

import java.util.ArrayList;
import java.util.List;

public class RigContainer {
    public Rig rig;

    public static class Rigs {
        public List<Rig> rigs = new ArrayList<Rig>();
    }
}
