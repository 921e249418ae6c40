/*
 * Retrofit service that posts a FeedbackContainer as the JSON body and passes the server's
 * string-to-string map reply to the callback.
 */
package com.prilalio.android.api;

import com.prilalio.android.api.model.feedback.FeedbackContainer;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface FeedbackApi {

  @POST("/api/v1/feedbacks")
  void submit(@Body FeedbackContainer feedback, Callback<Map<String, String>> callback);

}
