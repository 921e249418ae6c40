/*
 * Retrofit service for wells: fetch a well by a server-supplied path or by id, and follow a well,
 * each reporting through its callback.
 */
package com.prilalio.android.api;

import com.prilalio.android.api.model.FollowResult;
import com.prilalio.android.api.model.well.WellContainer;

import retrofit.Callback;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface WellsApi {

  /**
   * As in RigsApi, href is inserted unescaped, so a full server path can be passed.
   */
  @GET("/{href}")
  void get(
      @EncodedPath("href") String href,
      Callback<WellContainer> callback
  );

  @GET("/api/v1/wells/{id}")
  void get(
      @Path("id") int id,
      Callback<WellContainer> callback
  );

  @POST("/api/v1/wells/{id}/follow")
  void follow(
      @Path("id") int id,
      Callback<FollowResult> callback
  );
}
