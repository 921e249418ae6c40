/*
 * Models rig statuses read from JSON, each with a name, a public name and nested sub-statuses. The
 * nested Collection type gathers the distinct public names across a whole status list.
 */
package com.prilalio.android.api.model;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RigStatus {
    @SerializedName("name")
    public String name;

    @SerializedName("public_name")
    public String publicName;

    @SerializedName("sub_statuses")
    public List<RigStatus> subStatuses;

    @Override
    public String toString() {
        // Gives the internal name, not the public one.
        return name;
    }

    public static class Collection {
        @SerializedName("rig_statuses")
        public List<RigStatus> rigStatuses;

        /**
         * Expands each top-level status into itself followed by its direct sub-statuses, one level
         * only, then maps each to its public name and drops repeats through a set. For example, A
         * with subs B and C, then D, yields the public names of A, B, C and D in that order.
         */
        public List<String> getPublicNames() {
            return new ArrayList<String>(FluentIterable.from(rigStatuses).transformAndConcat(new Function<RigStatus, Iterable<RigStatus>>() {
                @Override
                public Iterable<RigStatus> apply(RigStatus input) {
                    return Iterables.concat(Arrays.asList(input), input.subStatuses);
                }
            }).transform(new Function<RigStatus, String>() {
                @Override
                public String apply(RigStatus input) {
                    return input.publicName;
                }
            }).toSet());
        }
    }
}
