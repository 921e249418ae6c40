/*
 * Runs a paged search through the injected API and reports the outcome on the event bus rather
 * than returning it. The success callback stamps the request's search type, summary type and page
 * onto the result, then posts a first-page or a next-page event depending on whether page equals
 * 1. Failures are split the same way into two error event types. Callers therefore need to
 * subscribe to all four event types to see every outcome.
 */
package com.prilalio.android.services;

import com.google.inject.Inject;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.events.SearchNextPageReturned;
import com.prilalio.android.events.SearchResultReturned;
import com.squareup.otto.Bus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchService {

    final PrilaLioApi prilaLioApi;
    final Bus eventBus;

    @Inject
    public SearchService(PrilaLioApi prilaLioApi, Bus eventBus) {
        this.prilaLioApi = prilaLioApi;
        this.eventBus = eventBus;
    }

    public void performSearch(final String query,
                              final String searchType,
                              final String summaryType,
                              final int page,
                              final boolean initialRequest) {

        Callback<SearchResult> searchCallback = new Callback<SearchResult>() {
            @Override
            public void success(SearchResult result, Response response) {

                // The result is tagged with the request parameters captured by this callback, so
                // subscribers can tell which query and page it belongs to.
                result.searchType = searchType;
                result.summaryType = summaryType;
                result.page = page;

                // Only page 1 is treated as a fresh result and carries the initialRequest flag;
                // any other page number, including 0 or a negative one, goes out as a next-page
                // event.
                if (page == 1){
                    eventBus.post(new SearchResultReturned(result, response, initialRequest));
                }else{
                    eventBus.post(new SearchNextPageReturned(result, response));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                error.getResponse();

                if (page == 1){
                    eventBus.post(new CannotPerformSearch(error));
                }else{
                    eventBus.post(new CannotGetNextPage(error));
                }

            }
        };

        // Returns at once; the callback above runs when the request completes.
        prilaLioApi.search.get(query, searchType, summaryType, page, searchCallback);
    }

    public static class CannotPerformSearch {

        public final RetrofitError retrofitError;

        public CannotPerformSearch(RetrofitError retrofitError) {
            this.retrofitError = retrofitError;
        }
    }

    public static class CannotGetNextPage {
        public final RetrofitError retrofitError;
        public CannotGetNextPage(RetrofitError retrofitError) {
            this.retrofitError = retrofitError;
        }
    }
}
