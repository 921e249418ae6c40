/*
 * Event that pairs a follow-up page of search results with the raw Retrofit response it came from.
 */
package com.prilalio.android.events;

import com.prilalio.android.dao.SearchResult;

import retrofit.client.Response;

public class SearchNextPageReturned {
    public final SearchResult searchResult;
    public final Response response;

    public SearchNextPageReturned(SearchResult searchResult, Response response) {
        this.searchResult = searchResult;
        this.response = response;
    }
}
