/*
 * Event that holds a search result, its raw Retrofit response, and whether it answers the first
 * request or a later one.
 */
package com.prilalio.android.events;

import com.prilalio.android.dao.SearchResult;

import retrofit.client.Response;

public class SearchResultReturned {
    public final SearchResult searchResult;
    public final Response response;
    public final boolean initialRequest;

    public SearchResultReturned(SearchResult searchResult, Response response, boolean initialRequest) {
        this.searchResult = searchResult;
        this.response = response;
        this.initialRequest = initialRequest;
    }
}
