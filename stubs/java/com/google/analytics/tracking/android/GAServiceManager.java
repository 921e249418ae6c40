// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): dispatch settings.
// Nothing is ever sent; the period is only kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    private int localDispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    /** Seconds between dispatches of queued hits. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }
}
