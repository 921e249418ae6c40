/*
 * Turns each tracked app action into an event name plus a map of string properties and passes it
 * to MixpanelHelper.send. Simple events go through the name and value pair overload. Entity events
 * copy the entity's own properties and add the entity type and id on top.
 */
package com.prilalio.android.constant;

import com.prilalio.android.utils.MixpanelHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The Mixpanel events the app tracks, each with its properties.
 */
public class MixpanelEvents {

    public static void sendSessionStart(String source) {
        // One pair, so the Source property maps to the given source.
        send("Session Start", "Source", source);
    }

    public static void sendViewedMap() {
        send("Viewed Map");
    }

    public static void sendRefreshedMap() {
        send("Refreshed Map");
    }

    public static void sendUpdatedFilters() {
        send("Updated Filters");
    }

    public static void sendLoggedIn() {
        send("Logged In");
    }

    public static void sendCreatedAccount() {
        send("Created Account");
    }

    public static void sendAddedAnEntityToAList(String entityType, String entityId, String list) {
        send("Added An Entity To A List", "Entity type", entityType, "Entity id", entityId, "List", list);
    }

    /**
     * position is 1-based.
     */
    public static void sendClickedASearchResult(String resultType, int position, String title, String searchType) {
        // Example: the third result gives Position "3"; the number is turned into text like every
        // other property.
        send("Clicked A Search Result", "Result type", resultType, "Position", String.valueOf(position),
                "Title", title, "Search type", searchType);
    }

    /**
     * searchName tells which search interface was used, e.g. "Find anything by text"; facet may
     * be null.
     */
    public static void sendPerformedASearch(String term, int hits, String searchName, String facet) {
        // A null facet is stored as a null value, which HashMap accepts.
        send("Performed A Search", "Search term", term, "Hits", String.valueOf(hits),
                "Search name", searchName, "Facet", facet);
    }

    public static void sendViewedSearchInterfaceForAnythingByText() {
        send("Viewed Search Interface", "Search name", "Find anything by text");
    }

    public static void sendViewedSearchInterfaceForRigByContractor() {
        send("Viewed Search Interface", "Search name", "Find rig by contractor");
    }

    /**
     * properties are the entity's own, e.g. Rig.properties("Rig:").
     */
    public static void sendViewedEntityProfile(String entityType, String entityId, Map<String, String> properties) {
        // A Map argument picks the entity overload rather than the pair one.
        send("Viewed Entity Profile", entityType, entityId, properties);
    }

    public static void sendViewedDirections(String entityType, String entityId, Map<String, String> properties) {
        send("Viewed Directions", entityType, entityId, properties);
    }

    public static void sendCreatedDirections(String entityType, String entityId, Map<String, String> properties) {
        send("Created Directions", entityType, entityId, properties);
    }

    public static void sendOpenedTheSuggestInterface(String entityType, String entityId, Map<String, String> properties) {
        send("Opened The Suggest Interface", entityType, entityId, properties);
    }

    private static void send(String event, String entityType, String entityId, Map<String, String> properties) {
        // Copies properties so the caller's map is left untouched; the entity type and id are put
        // after the copy, so they override same-named keys already in properties.
        Map<String, String> data = new HashMap<String, String>(properties);
        data.put("Entity type", entityType);
        data.put("Entity id", entityId);
        MixpanelHelper.send(event, data);
    }

    /**
     * pairs are property names and values in turn.
     */
    private static void send(String event, String... pairs) {
        Map<String, String> data = new HashMap<String, String>();
        // Steps two at a time, reading each name and the value after it; an odd count of pairs
        // throws ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its
        // last value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        MixpanelHelper.send(event, data);
    }
}
