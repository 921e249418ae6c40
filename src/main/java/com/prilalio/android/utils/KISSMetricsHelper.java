/*
 * Records KISSmetrics events tagged with platform and app version. The tracked person is
 * identified by the current user's email the first time a user is stored and no other identity has
 * been set.
 */
package com.prilalio.android.utils;

import android.content.Context;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;

import java.util.HashMap;
import java.util.regex.Pattern;

public class KISSMetricsHelper {
    /**
     * Set once identification succeeds and never reset, so later sends skip identify even if the
     * stored user changes.
     */
    private static boolean isIdentified; //Default to false

    public static void send(String action, Context context) {
        HashMap<String, String> data = new HashMap<String, String>();
        send(action, context, data);

    }

    public static synchronized void send(String action, Context context, HashMap<String, String> data) {

        // Called on every send so the shared instance exists before the no-argument sharedAPI()
        // calls below.
        KISSmetricsAPI.sharedAPI(Config.get().getKissApiKey(), context);
        if (!isIdentified) {
            identify();
        }


        // The caller's map is changed in place, and these two keys overwrite any values it already
        // held under them.
        data.put("origin", "Android");
        data.put("version", Constants.VERSION_NAME);


        KISSmetricsAPI.sharedAPI().record(action, data);
    }

    private static void identify() {
        // An identity that is set and is not in UUID form is left alone, and isIdentified stays
        // false, so this check repeats on each send.
        if (Constants.getUser() != null &&
                (KISSmetricsAPI.sharedAPI().identity() == null ||
                        KISSmetricsAPI.sharedAPI().identity().length() == 0 ||
                        isUUID(KISSmetricsAPI.sharedAPI().identity()))) {

            KISSmetricsAPI.sharedAPI().identify(Constants.getUser().getEmail());
            isIdentified = true;
        }
    }

    private static boolean isUUID(String s) {
        return Pattern.matches("[a-f0-9]{8}-[a-f0-9]{4}-4[a-f0-9]{3}-[89aAbB][a-f0-9]{3}-[a-f0-9]{12}", s);

    }
}
