// Stand-in for the KISSmetrics Android SDK (com.kissmetrics.sdk): one shared instance that keeps
// its identity and the events recorded under it in memory; nothing is sent.
package com.kissmetrics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KISSmetricsAPI {
    private static KISSmetricsAPI sharedAPI;

    private final String apiKey;
    /** Starts as a random (version 4) UUID, the anonymous identity, until identify is called. */
    private String identity = UUID.randomUUID().toString();
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

    private KISSmetricsAPI(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Creates the shared instance on first call; later calls return it unchanged. */
    public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        if (sharedAPI == null) {
            sharedAPI = new KISSmetricsAPI(apiKey);
        }
        return sharedAPI;
    }

    /** Null until sharedAPI(key, context) has run. */
    public static synchronized KISSmetricsAPI sharedAPI() {
        return sharedAPI;
    }

    public String identity() {
        return identity;
    }

    public void identify(String identity) {
        this.identity = identity;
    }

    /** Keeps a copy of the properties with the event name under "_n" and the identity under "_p". */
    public void record(String name, Map<String, String> properties) {
        Map<String, String> event = new HashMap<String, String>(properties);
        event.put("_n", name);
        event.put("_p", identity);
        records.add(event);
        Log.d("KISSmetricsAPI", "record " + event);
    }

    /** Events recorded so far, oldest first. */
    public List<Map<String, String>> getRecords() {
        return records;
    }
}
