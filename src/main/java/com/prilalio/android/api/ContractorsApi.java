/*
 * Retrofit service that fetches the contractor companies asynchronously and delivers a
 * CompanyContainer to the callback.
 */
package com.prilalio.android.api;

import com.prilalio.android.api.model.CompanyContainer;

import retrofit.Callback;
import retrofit.http.GET;

public interface ContractorsApi {

  @GET("/api/v1/companies/contractors")
  void get(Callback<CompanyContainer> callback);
}
