package com.prilalio.android.constant;

import android.os.Build;

import com.prilalio.android.dao.User;

import java.util.Locale;

/**
 * Process-wide values: the signed-in user, the auth token and the app version.
 */
public class Constants {

    /**
     * Fixed locale for case changes, so results do not depend on the device language.
     */
    public static final Locale APP_LOCALE = Locale.US;

    /**
     * Read once at class load; true from API 11 on.
     */
    public static final boolean isAPI11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Sent with every API request; empty while nobody is signed in.
     */
    public static String CURRENT_AUTH_TOKEN = "";

    /**
     * Filled from the package info when the welcome screen starts.
     */
    public static String VERSION_NAME = "";

    private static User user;

    /**
     * Null until a user is signed in or loaded.
     */
    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        // Replaces the user for the whole process; null clears it.
        Constants.user = user;
    }
}
