// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): keeps the hits it is
// given in memory and logs them; nothing is sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final GoogleAnalytics analytics;
    /** Values set here go into every later hit unless the hit carries its own. */
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** Hits are dropped while the app is opted out. */
    public void send(Map<String, String> params) {
        if (analytics.isAppOptedOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
        analytics.getLogger().info("hit " + hit);
    }

    /** Hits recorded so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
