/*
 * Retrofit service for paged search. The text, type, summary flag and page number are sent as
 * query parameters, and the matches come back as a SearchResult.
 */
package com.prilalio.android.api;

import com.prilalio.android.dao.SearchResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SearchApi {

  @GET("/api/v1/search/")
  void get(
      @Query("q") String query,
      @Query("type") String type,
      @Query("summary") String summary,
      @Query("page") int page,
      Callback<SearchResult> callback
  );
}
