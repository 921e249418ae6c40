/*
 * Retrofit service for rig endpoints: fetch a rig by a server-supplied path or by id, list rigs in
 * a map bounding box, update a rig, find one by contractor and rig number, list statuses, and
 * follow a rig. Every call is asynchronous and reports through its callback.
 */
package com.prilalio.android.api;

import com.prilalio.android.api.model.FollowResult;
import com.prilalio.android.api.model.RigStatus;
import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.api.model.rig.RigUpdateRequest;
import com.prilalio.android.dao.Rig;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RigsApi {

  /**
   * EncodedPath inserts href without escaping, so its slashes stay; for example, href
   * "api/v1/rigs/7" requests "/api/v1/rigs/7".
   */
  @GET("/{href}")
  void get(
      @EncodedPath("href") String href,
      Callback<RigContainer> callback
  );

  @GET("/api/v1/rigs/{id}")
  void get(
      @Path("id") int id,
      Callback<RigContainer> callback
  );

  /**
   * The four box parameters give the bottom-right and top-left corners of the visible map area in
   * degrees.
   */
  @GET("/api/v1/rigs/")
  void onMap(
      @Query("box[bottom_right_lat]") double bottomRightLat,
      @Query("box[bottom_right_lng]") double bottomRightLng,
      @Query("box[top_left_lat]") double topLeftLat,
      @Query("box[top_left_lng]") double topLeftLng,
      Callback<RigContainer.Rigs> callback
  );

  /**
   * The PUT body is serialized by Gson, and the reply is a map from string keys to Rig.
   */
  @PUT("/api/v1/rigs/{id}")
  void update(
      @Path("id") int id,
      @Body RigUpdateRequest rigUpdateRequest,
      Callback<Map<String, Rig>> callback
  );

  @GET("/api/v1/find_rig")
  void findRig(
      @Query("contractor_id") String contractorName,
      @Query("rig_number") String rigNumber,
      Callback<RigContainer> callback
  );

  @GET("/api/v1/rig_statuses")
  void getStatuses(Callback<RigStatus.Collection> callback);

  @POST("/api/v1/rigs/{id}/follow")
  void follow(
      @Path("id") int id,
      Callback<FollowResult> callback
  );
}
