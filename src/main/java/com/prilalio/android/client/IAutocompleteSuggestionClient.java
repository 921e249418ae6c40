package com.prilalio.android.client;

import com.prilalio.android.dao.NamedDao;

import java.util.List;

/**
 * Provides suggestion values for autocompleted list depend on input string
 */
public interface IAutocompleteSuggestionClient {
    /**
     * Implementations replace the contents of source with the suggestions, so the caller's list
     * changes in place.
     */
    public void suggestCompanies(String value, final List<NamedDao> source);
    public void suggestPositions(String value, final List<NamedDao> source);
}
