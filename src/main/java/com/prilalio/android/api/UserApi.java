/*
 * Retrofit service for user endpoints: the signed-in user, a user by id, that user's rigs and
 * follows, and a profile picture upload. Every call is asynchronous and reports through its
 * callback.
 */
package com.prilalio.android.api;

import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.api.model.user.UserFollowing;
import com.prilalio.android.dao.User;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface UserApi {

  @GET("/api/v1/user")
  void current(
      Callback<User.Container> callback
  );

  @GET("/api/v1/users/{userId}")
  void get(
      @Path("userId") int userId,
      Callback<User.Container> callback
  );

  @GET("/api/v1/users/{userId}/rigs")
  void rigs(
      @Path("userId") int userId,
      Callback<RigContainer.Rigs> callback
  );

  @GET("/api/v1/users/{userId}/following")
  void following(
      @Path("userId") int userId,
      Callback<UserFollowing> callback
  );

  /**
   * Sends the file as a multipart part named profile_picture, and the reply carries the updated
   * user.
   */
  @Multipart
  @POST("/api/v1/users/{userId}")
  void upload(
      @Path("userId") int userId,
      @Part("profile_picture") TypedFile profile_picture,
      Callback<User.Container> callback
  );

}
