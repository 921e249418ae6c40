/*
 * Sets up one Google Analytics tracker from a Context and keeps it in a static field that
 * getTracker returns. setup also registers a preference listener that applies the user's tracking
 * opt-out whenever the "trackingPreference" key changes. setup must run before getTracker returns
 * anything.
 */
package com.prilalio.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.prilalio.android.constant.Config;

public class GoogleAnalyticsConfig {
  private static Tracker tracker;
  // Preferences hold their listeners weakly, so the tracking listener is kept here.
  private static SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

  public static void setup(final Context context) {
    GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
    tracker = mGa.getTracker(Config.get().getGA_TRACKING_ID(context));

    // Queued hits are dispatched every 3 seconds, and with dry run off they are really sent.
    GAServiceManager.getInstance().setLocalDispatchPeriod(3);
    mGa.setDryRun(false);
    mGa.getLogger().setLogLevel(Logger.LogLevel.INFO);

    SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The opt-out is applied only when the preference changes; the value already stored is not
    // read here at setup.
    userPrefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("trackingPreference")) {
          // A true preference value opts the app out of tracking, and a missing value counts as
          // false.
          GoogleAnalytics.getInstance(context.getApplicationContext()).setAppOptOut(
              sharedPreferences.getBoolean(key, false)
          );
        }
      }
    });
  }

  /**
   * Null until setup has run.
   */
  public static Tracker getTracker() {
    return tracker;
  }
}
