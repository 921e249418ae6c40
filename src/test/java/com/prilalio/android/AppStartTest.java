package com.prilalio.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;
import com.prilalio.android.analytics.GoogleAnalyticsConfig;
import com.prilalio.android.view.MainScreen;
import com.prilalio.android.view.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import roboguice.RoboGuice;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Test
    public void welcomeShowsLoginAndRegisterAndSendsSessionStart() throws Exception {
        // A non-null injector shows that the app's RoboGuice setup ran.
        assertNotNull(RoboGuice.getInjector(context()));

        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.register).getVisibility());
        // Without a stored token the welcome screen stays up and starts nothing.
        assertNull(nextStarted(welcome));

        // Mixpanel queues its events in a local database, which trackedEvents reads.
        waitFor(() -> trackedEvents().contains("Session Start"));
    }

    @Test
    public void trackingOptOutMadeAfterAGarbageCollectionStopsTheHits() {
        // The loop runs until the weak reference is cleared, which proves that a garbage
        // collection has happened before the preference is changed.
        for (WeakReference<Object> probe = new WeakReference<>(new Object()); probe.get() != null; ) {
            System.gc();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context());
        preferences.edit().putBoolean("trackingPreference", true).commit();
        Tracker tracker = GoogleAnalyticsConfig.getTracker();
        // The count is taken before the send so that it can be compared once the opt-out is
        // stored.
        int hits = tracker.getHits().size();
        tracker.send(new HashMap<String, String>());
        preferences.edit().putBoolean("trackingPreference", false).commit();
        assertEquals(hits, tracker.getHits().size());
    }

    @Test
    public void storedTokenGoesOnToTheMap() {
        storeToken("anntoken0001");
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        Intent next = nextStarted(welcome);
        // With a stored token the start goes straight on to the map.
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes, so Back does not return to it.
        assertTrue(welcome.isFinishing());
    }
}
