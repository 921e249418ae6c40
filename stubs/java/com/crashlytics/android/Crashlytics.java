// Stand-in for the Crashlytics SDK (com.crashlytics.android): start and breadcrumb log only go to
// the Android log; nothing is reported anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
