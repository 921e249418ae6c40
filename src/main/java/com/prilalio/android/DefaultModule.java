/*
 * Guice bindings shared app-wide: the CURRENT_USER preferences, the saved auth token read from
 * them, a pretty-printing Gson, one Otto Bus and a Picasso instance built from the stored context.
 */
package com.prilalio.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.prilalio.android.injection.PicassoFactory;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import javax.inject.Named;

public class DefaultModule extends AbstractModule {

    /**
     * Kept for the preferences provider and for building Picasso in configure.
     */
    private Context appContext;

    public DefaultModule(Context context) {
        appContext = context;
    }

    /**
     * Preferences file "CURRENT_USER" is opened private. The token provider
     * and every class that injects "user_prefs" read this same file.
     */
    @Provides @Named("user_prefs") public SharedPreferences providesSharedPreferences(){
        return appContext.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
    }

    @Provides @Named("token") public String providesToken(@Named("user_prefs") SharedPreferences prefs) {
        // Yields an empty string when no token was saved, and PrilaLioApplication.loadUser skips
        // loading the user in that case.
        return prefs.getString("current_user_token", "");
    }

    @Override
    protected void configure() {
        bind(Gson.class).toInstance(new GsonBuilder().setPrettyPrinting().create());

        // One Bus is created when the injector is built, so every class that injects Bus posts to
        // and subscribes on the same instance.
        bind(Bus.class).asEagerSingleton();

        bind(Picasso.class).toInstance(PicassoFactory.create(appContext));
    }
}
