/*
 * Holds the company list read from JSON under "companies" and returns it sorted by Company's
 * natural order.
 */
package com.prilalio.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanyContainer {
    @SerializedName("companies")
    public List<Company> companies = new ArrayList<Company>();

    public List<Company> sortedCompanies() {
        // Sorts the held list in place, so the companies field stays sorted after this call.
        Collections.sort(companies);
        return companies;
    }
}
