// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the activity-lifecycle
// tracker, configured by the ga_trackingId string resource.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker(String trackingId, GoogleAnalytics analytics) {
        super(trackingId, analytics);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
            instance = new EasyTracker(id == 0 ? null : context.getString(id), GoogleAnalytics.getInstance(context));
        }
        return instance;
    }

    /** Sends an appview named after the activity's class. */
    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put(Fields.SCREEN_NAME, activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity) {
        GoogleAnalytics.getInstance(activity).getLogger().info("activity stopped " + activity.getClass().getName());
    }
}
