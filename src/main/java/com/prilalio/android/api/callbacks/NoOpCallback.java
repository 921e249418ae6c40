/*
 * Raw Retrofit callback that discards both the result and any error, so it fits any request type.
 */
package com.prilalio.android.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NoOpCallback implements Callback {
  @Override public void success(Object o, Response response) {}

  @Override public void failure(RetrofitError error) {}
}
