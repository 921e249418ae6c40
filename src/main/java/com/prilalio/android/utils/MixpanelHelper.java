/*
 * Static wrapper around one Mixpanel instance. setup must run before any send, increment or
 * append, since those calls use the static field directly. Events are tracked with their
 * properties turned into a JSON object, built either from a map or from a flat list of alternating
 * keys and values.
 */
package com.prilalio.android.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prilalio.android.constant.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MixpanelHelper {
    public static MixpanelAPI mixpanel;

    public static void setup(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, Config.get().getMixpanelToken());
    }

    public static MixpanelAPI getInstance() {
        return mixpanel;
    }

    public static synchronized void send(String action, String... data) {
        send(action, toMap(data));
    }

    public static synchronized void send(String action, Map<String, String> data) {
        JSONObject props = new JSONObject(data);
        mixpanel.track(action, props);
    }

    private static synchronized Map<String, String> toMap(final String[] data) {
        // An odd count leaves a key without a value; for example ("a", "1", "b") has length 3 and
        // throws. An empty list gives an empty map.
        if ((data.length & 1) == 1) {
            throw new RuntimeException("The provided properties must come in pairs.");
        } else {
            return new HashMap<String, String>() {{
                for (int i = 0; i < data.length; i += 2) {
                    put(data[i], data[i + 1]);
                }
            }};
        }


    }

    public static void increment(String attribute) {
        increment(attribute, 1);
    }

    public static void increment(String attribute, int number) {
        mixpanel.getPeople().increment(attribute, number);
    }

    public static void append(String attribute, String value) {
        mixpanel.getPeople().append(attribute, value);
    }
}
