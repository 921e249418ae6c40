/*
 * Retrofit service for rig positions; Gson turns the reply into a plain Object because no model
 * type is given.
 */
package com.prilalio.android.api;

import retrofit.Callback;
import retrofit.http.GET;

public interface RigPositionsApi {
  @GET("/api/v1/positions/rig_positions")
  void get(Callback<Object> callback);
}
