// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the SDK's own logger.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    void info(String message) {
        if (logLevel.compareTo(LogLevel.INFO) <= 0) {
            Log.i("GAV3", message);
        }
    }
}
