package com.prilalio.android.api.model;

/**
 * A contractor from the companies list; the same server record as dao.Company, ordered by name.
 */
public class Company extends com.prilalio.android.dao.Company implements Comparable<Company> {

    @Override
    public int compareTo(Company other) {
        // Case is ignored, so "acme" and "Acme" sort together; both names must be non-null.
        return name.compareToIgnoreCase(other.name);
    }
}
