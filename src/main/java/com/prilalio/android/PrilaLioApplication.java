/*
 * Runs at process start: it builds the RoboGuice injector with DefaultModule and fills this
 * object's fields. It then clears the stored map position, initializes the database, registers a
 * lifecycle monitor on the event bus and starts analytics. Last, it loads the signed-in user when
 * a token was saved.
 */
package com.prilalio.android;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.prilalio.android.analytics.AnalyticsDispatcher;
import com.prilalio.android.analytics.GoogleAnalyticsConfig;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.monitors.ApplicationLifeCycleMonitor;
import com.prilalio.android.persistant.DatabaseWorker;
import com.prilalio.android.services.LocationService;
import com.prilalio.android.services.UserService;
import com.prilalio.android.utils.Logger;
import com.prilalio.android.utils.MixpanelHelper;
import com.squareup.otto.Bus;

import roboguice.RoboGuice;

public class PrilaLioApplication extends Application {

    @Inject
    LocationService locationService;

    @Inject
    protected Bus eventBus;

    @Inject @Named("token")
    protected String token;

    @Inject
    protected UserService userService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because locationService, eventBus, token and userService stay null until
        // members are injected.
        initializeRoboGuice();
        locationService.clearLastMapPosition();
        DatabaseWorker.init(this);

        ActivityLifecycleCallbacks callbacks = new ApplicationLifeCycleMonitor(eventBus);
        registerActivityLifecycleCallbacks(callbacks);

        initializeAnalytics();

        loadUser();
    }

    public void initializeRoboGuice() {

        RoboGuice.setUseAnnotationDatabases(false);

        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new DefaultModule(this));

        // The Application is not built by Guice, so its @Inject fields are filled here by hand.
        RoboGuice.getInjector(this).injectMembers(this);
    }

    private void loadUser(){
        // An empty token, the provider's default when none is saved, leaves the global token unset
        // and the user unloaded.
        if(token.length() > 0) {
            Constants.CURRENT_AUTH_TOKEN = token;
            userService.load();
        }
    }

    protected void initializeAnalytics() {
        Logger.info("Initializing analytics");
        initGoogleAnalytics();
        MixpanelHelper.setup(this);
        // The dispatcher gets the bus in its constructor and is not kept in a field here.
        new AnalyticsDispatcher(eventBus);
    }

    protected void initGoogleAnalytics(){
        GoogleAnalyticsConfig.setup(this);
    }
}
