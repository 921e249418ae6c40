/*
 * Singleton that loads the signed-in user and their followed rigs and wells, and toggles follows,
 * keeping the user held in Constants in step with the server. load fetches the current user,
 * stores it in Constants, then starts loadFollowings. Both loadFollowings and saveNewProfileImage
 * read the stored user's id, so a user must have been stored first. Results reach the app through
 * bus events, a caller-supplied callback or a LoadingDialog. Failures of load, loadFollowings and
 * the toggles are posted as CannotLoadUserEvent.
 */
package com.prilalio.android.services;

import android.app.Activity;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.callbacks.NoOpCallback;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.FollowResult;
import com.prilalio.android.api.model.user.UserFollowing;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.User;
import com.prilalio.android.dao.Well;
import com.prilalio.android.events.ToggleFollowCompleted;
import com.prilalio.android.events.UnauthorizedEvent;
import com.prilalio.android.events.UserFollowingsLoaded;
import com.prilalio.android.events.UserLoaded;
import com.prilalio.android.utils.Logger;
import com.squareup.otto.Bus;

import components.base.LoadingDialog;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

@Singleton
public class UserService {
    final PrilaLioApi prilaLioApi;
    final Bus eventBus;

    @Inject
    public UserService(PrilaLioApi prilalioApi, Bus eventBus) {
        prilaLioApi = prilalioApi;
        this.eventBus = eventBus;

    }

    /**
     * The extra callback runs after the service's own handling, getting the whole User.Container
     * or the error; the overloads below pass a no-op or a RequiredCallback.
     */
    public void load(final Callback extraCallback) {


        prilaLioApi.user.current(new Callback<User.Container>() {
            @Override
            public void success(User.Container userContainer, Response response) {

                // Storing the user must come first, because loadFollowings reads the id from
                // Constants.getUser(). UserLoaded is posted as soon as the followings request is
                // sent, not when it finishes; UserFollowingsLoaded marks that later point.
                Constants.setUser(userContainer.user);
                loadFollowings();
                eventBus.post(new UserLoaded());

                extraCallback.success(userContainer, response);

            }

            @Override
            public void failure(RetrofitError error) {

                Response response = error.getResponse();
                // The response is null when no HTTP response arrived, as with a network error, so
                // only a real 401 status adds UnauthorizedEvent; CannotLoadUserEvent is posted in
                // every case.
                if (response != null && response.getStatus() == 401) {
                    eventBus.post(new UnauthorizedEvent());
                }

                eventBus.post(new CannotLoadUserEvent(error));
                extraCallback.failure(error);
            }

        });
    }

    public void load() {
        load(new NoOpCallback());
    }

    public void loadRequired(Activity activity) {
        load(new RequiredCallback(activity));
    }

    /**
     * Uploads the file at the given path as an image/jpg part for the stored user; the outcome
     * goes only to the supplied callback.
     */
    public void saveNewProfileImage(String mCurrentPhotoPath, Callback<User.Container> requiredCallback){

        File file = new File(mCurrentPhotoPath);

        TypedFile typedfile = new TypedFile("image/jpg", file);

        prilaLioApi.user.upload(Constants.getUser().getId(), typedfile, requiredCallback);

    }

    public void loadFollowings() {
        prilaLioApi.user.following(Constants.getUser().getId(), new Callback<UserFollowing>() {
            @Override
            public void success(UserFollowing userFollowing, Response response) {
                log(userFollowing);

                User user = Constants.getUser();
                // The server's rig and well lists are handed to the stored user before
                // UserFollowingsLoaded is posted, so subscribers read the updated lists.
                user.followRigs(userFollowing.following.rigs);
                user.followWells(userFollowing.following.wells);

                eventBus.post(new UserFollowingsLoaded());

            }

            @Override
            public void failure(RetrofitError error) {
                eventBus.post(new CannotLoadUserEvent(error));
            }
        });
    }

    /**
     * The server's isFollowing answer decides whether the rig is added to or removed from the
     * stored user, and the analytics event is sent only when the answer is following. The failure
     * path posts CannotLoadUserEvent and does not call loading.complete.
     */
    public void toggle(final Rig rig, final LoadingDialog<Rig> loading) {

        final Callback<FollowResult> userFollowingCallback =
                new Callback<FollowResult>() {
                    @Override
                    public void success(FollowResult result, Response response) {
                        User user = Constants.getUser();
                        boolean following = result.isFollowing();
                        Logger.info("Following rig", rig.id, following);
                        if (following) {
                            MixpanelEvents.sendAddedAnEntityToAList("Rig", String.valueOf(rig.id), "Follow");
                            user.followRig(rig);
                        } else {
                            user.unfollow(rig);
                        }
                        loading.complete(rig);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logger.error("Problems toggling rig follow", error.getMessage(), error);
                        eventBus.post(new CannotLoadUserEvent(error));
                    }
                };

        prilaLioApi.rigs.follow(rig.id, userFollowingCallback);
    }

    /**
     * Same toggle flow as the rig version, but it also posts ToggleFollowCompleted after
     * completing the dialog.
     */
    public void toggle(final Well well, final LoadingDialog<Well> loading) {

        final Callback<FollowResult> userFollowingCallback =
                new Callback<FollowResult>() {
                    @Override
                    public void success(FollowResult result, Response response) {
                        User user = Constants.getUser();
                        boolean following = result.isFollowing();
                        Logger.info("Following well", well.getId(), following);
                        if (following) {
                            MixpanelEvents.sendAddedAnEntityToAList("Well", String.valueOf(well.getId()), "Follow");
                            user.followWell(well);
                        } else {
                            user.unfollow(well);
                        }
                        loading.complete(well);
                        eventBus.post(new ToggleFollowCompleted());

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logger.error("Problems toggling well follow", error.getMessage(), error);
                        eventBus.post(new CannotLoadUserEvent(error));
                    }
                };

        prilaLioApi.wells.follow(well.getId(), userFollowingCallback);
    }

    /**
     * follow and unfollow both send the same toggle request, so the resulting state comes from the
     * server's reply, not from which method was called.
     */
    public void unfollow(Rig rig, LoadingDialog<Rig> loading) {
        toggle(rig, loading);
    }

    public void follow(Rig rig, LoadingDialog<Rig> loading) {
        toggle(rig, loading);
    }

    /**
     * Iterables.transform gives a lazy view, so each id is computed only when the logged view is
     * iterated.
     */
    private void log(UserFollowing userFollowing) {
        Logger.info("Rigs being followed",
                Iterables.transform(userFollowing.following.rigs, new Function<Rig, Integer>() {
                    @Override
                    public Integer apply(Rig input) {
                        return input.getId();
                    }
                }));

        Logger.info("Wells being followed",
                Iterables.transform(userFollowing.following.wells, new Function<Well, Integer>() {
                    @Override
                    public Integer apply(Well input) {
                        return input.getId();
                    }
                }));
    }

    /**
     * One failure event shared by user load, followings load and both toggles.
     */
    public static class CannotLoadUserEvent {
        public final RetrofitError retrofitError;

        public CannotLoadUserEvent(RetrofitError retrofitError) {
            this.retrofitError = retrofitError;
        }
    }


}
