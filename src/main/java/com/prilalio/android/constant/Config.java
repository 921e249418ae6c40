/*
 * Holds the app's one configuration as an eagerly created singleton reached through get(). The
 * host URL is read once from a system property, and the request headers are fixed when the
 * instance is built.
 */
package com.prilalio.android.constant;

import android.content.Context;
import android.os.StrictMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The single app configuration. The host comes from the Java system property "prilalio.host".
 */
public class Config implements ConfigInterface {

    private static final String DEFAULT_HOST_URL = "http://127.0.0.1:8089";
    private static final String GA_TRACKING_ID = "UA-00000000-1";
    private static final String MIXPANEL_TOKEN = "prilalio-mixpanel-token";
    private static final String KISS_API_KEY = "prilalio-kiss-api-key";
    private static final String FB_AD_TRACK_ID = "000000000000000";

    private static final Config INSTANCE = new Config();

    /**
     * Read when INSTANCE is built; with the property unset the default URL is used, and any value
     * given should also lack a trailing slash.
     */
    private final String hostUrl = System.getProperty("prilalio.host", DEFAULT_HOST_URL);
    private final Map<String, String> defaultHeaders;

    private Config() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // Callers get a read-only view, so a put on the returned map throws
        // UnsupportedOperationException.
        defaultHeaders = Collections.unmodifiableMap(headers);
    }

    public static ConfigInterface get() {
        return INSTANCE;
    }

    /**
     * Logs disk and network access on the main thread.
     */
    public static void strictMode() {
        // Applies only to the thread that calls it and only logs, so violations never stop the
        // app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }

    @Override
    public String getHOST_URL() {
        return hostUrl;
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        return defaultHeaders;
    }

    @Override
    public String getGA_TRACKING_ID(Context context) {
        return GA_TRACKING_ID;
    }

    @Override
    public String getMixpanelToken() {
        return MIXPANEL_TOKEN;
    }

    @Override
    public String getKissApiKey() {
        return KISS_API_KEY;
    }

    @Override
    public String getFBAdTrackId() {
        return FB_AD_TRACK_ID;
    }

    @Override
    public String getDebugUserName() {
        return "";
    }

    @Override
    public String getDebugPassword() {
        return "";
    }
}
