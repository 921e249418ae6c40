package com.prilalio.android.constant;

import android.content.Context;

import java.util.Map;

/**
 * Settings of the server and of the outside services the app reports to.
 */
public interface ConfigInterface {

    /**
     * Server base URL without a trailing slash; API paths are appended to it.
     */
    String getHOST_URL();

    /**
     * Headers sent with every request.
     */
    Map<String, String> getDefaultHeaders();

    /**
     * Config returns a fixed id and does not use context.
     */
    String getGA_TRACKING_ID(Context context);

    String getMixpanelToken();

    String getKissApiKey();

    String getFBAdTrackId();

    /**
     * Prefilled on the login screen; empty for none.
     */
    String getDebugUserName();

    /**
     * Empty for none, like getDebugUserName.
     */
    String getDebugPassword();
}
