/*
 * Retrofit service that turns an NTS or a DLS display address into a Location. Both methods call
 * the same convert endpoint, and only the name of the query parameter differs.
 */
package com.prilalio.android.api;

import com.prilalio.android.dao.Location;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SupportApi {
  @GET("/api/v1/geo/convert")
  void translateNTSAddress(@Query("display_nts") String nts, Callback<Location> callback);

  @GET("/api/v1/geo/convert")
  void translateDLSAddress(@Query("display_dls") String dls, Callback<Location> callback);
}
